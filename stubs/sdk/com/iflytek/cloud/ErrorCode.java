// Stand-in for iFlytek's ErrorCode: the result codes of the stand-in recogniser.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
