package ch.task.core;

import ch.zalridex.android.oauth.LanguageProvider;

public class TaskState {

    protected boolean isReady() {

        return ready;
    }

    protected void setEngine(InputUtils engine) {

        this.engine = engine;
    }

    protected InputUtils getEngine() {

        return engine;
    }

    public boolean isCompleted() {

        return completed;
    }

    public String getSubtitle() {

        return subtitle;
    }

    public LanguageProvider getResponse() {

        return response;
    }

    public String getDetail() {

        return detail;
    }

    public boolean isEnabled() {

        return enabled;
    }

    public String getTitle() {

        return title;
    }

    public boolean isPaused() {

        return paused;
    }

    protected TaskState() {

    }

    public boolean isCancelled() {

        return cancelled;
    }

    public void setPaused(boolean paused) {

        this.paused = paused;
    }

    private String title;
    private String subtitle;
    private String detail;
    private boolean ready;
    private InputUtils engine;
    private LanguageProvider response;
    private boolean started = false;
    private boolean paused = false;
    private boolean cancelled = false;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean completed = false;
}
