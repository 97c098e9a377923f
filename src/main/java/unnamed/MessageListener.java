/*
 * Callback interface that receives dispatcher events by code, with or without an argument vector.
 */
package unnamed;

import java.util.Vector;

/**
 * 消息分发中心的回调
 *
 *
 */
public interface MessageListener {

    /**
     *
     * 消息内容无参数
     *
     * @param code
     */
    public void onCode(int code);

    public void onMessage(int code, Vector args);

    public void onProgress(int code, Vector args);
}
