// Stand-in for the video library's player listener (obfuscated app.tasks.a0).
package app.tasks;

public interface a0 {
    void onCompletion();

    void onNext();

    void onPrevious();

    void onControllerHidden(boolean hidden);

    void onRotate();
}
