package ch.task.core;

public class TaskWrapper extends ClientMarker {

    protected InputUtils getController() {

        return controller;
    }

    protected TaskWrapper() {

        super(null);
    }

    private InputUtils controller;
}
