package app.biometric;

/**
 * Receives the result of an availability check or an authentication attempt.
 */
public interface AuthListener {

    //生物特征识别不可用
    void onNotAvailable();

    //设备上没有生物识别凭据时调用
    void onNotEnrolled();

    //生物特征识别已匹配
    void onSuccess();

    //生物特征识别失败
    void onFailed();

    //认证被取消
    void onCancel();

}
