// Stand-in for Huawei's OnCompleteListener: told when a stand-in Task has finished.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
