package ch.task.core;

public interface Listener {

    void onEvent(WebPageController controller);
}
