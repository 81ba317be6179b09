/*
 * Declares a public class ThirdConst with no members.
 */
package cn.dorvebex.search.common.constant;

public class ThirdConst {
}
