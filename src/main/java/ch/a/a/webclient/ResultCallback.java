package ch.a.a.webclient;

public interface ResultCallback {

    void onResult(Controller controller);
}
