package cn.dorvebex.search.common.constant;

/**
 * 推广用参数
 */
public class PromotionConst {
}
