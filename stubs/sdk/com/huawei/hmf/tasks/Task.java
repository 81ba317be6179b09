// Stand-in for Huawei's Task: a task that has already finished successfully.
package com.huawei.hmf.tasks;

public class Task<T> {
    public boolean isSuccessful() {
        return true;
    }

    public Exception getException() {
        return null;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
