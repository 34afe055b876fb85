// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 model.InvokeParam，只含应用调用的成员
package org.devio.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次被权限检查拦下的调用，授权后可重放
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
