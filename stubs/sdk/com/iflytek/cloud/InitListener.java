// Stand-in for iFlytek's InitListener: told when the stand-in recogniser is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
