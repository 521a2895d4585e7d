/*
 * Callbacks for a network diagnosis: progress log updates and the final log.
 */
package io.aldalio.door.nettrace.LDNetDiagnoService;

public interface LDNetDiagnoListener {

    /**
     * 网络诊断结束回调
     */
    void OnNetDiagnoFinished(String log);

    /**
     * 网络诊断状态更新回调
     */
    void OnNetDiagnoUpdated(String log);

}
