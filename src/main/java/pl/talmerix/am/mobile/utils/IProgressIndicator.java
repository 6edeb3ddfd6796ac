package pl.talmerix.am.mobile.utils;

/**
 * Receives the course of a download started by ConnectionManager.getBinaryToFile. Exactly one of
 * onError, onCancel and onFinish ends it.
 */
public interface IProgressIndicator {
    void onProgressChange(int percent);

    void onError();

    void onCancel();

    void onFinish(String filePath);
}
