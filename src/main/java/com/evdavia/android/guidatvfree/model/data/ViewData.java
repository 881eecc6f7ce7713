/*
 * Holds one view state: data, an error, or a loading flag. Each constructor sets only one of
 * these, so a result with data carries no error and loading is false. hasError looks at the
 * exception, not at whether data is null.
 */
package com.evdavia.android.guidatvfree.model.data;

public class ViewData<T> {

    private T data;
    private Exception e;
    private boolean loading;

    public T getData() {
        return data;
    }

    public boolean hasError() {
        return e != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public ViewData() {
    }

    public ViewData(boolean loading) {
        this.loading = loading;
    }

    public ViewData(T data) {
        this(data, null);
    }

    public ViewData(Exception e) {
        this(null, e);
    }

    private ViewData(T data, Exception e) {
        this.data = data;
        this.e = e;
    }
}
