package ch.task.core;

import java.util.ArrayList;
import java.util.List;

class TaskRunnable implements Runnable {

    @Override
    public void run() {

        boolean debug = StateRegistry.debug;
        if (owner.isActive()) {
            if (WebPageController.getAuthenticator(owner) != null) {
                if (WebPageController.isClosedFlag(owner)) {
                    WebPageController.startScheduled(owner);
                    if (!debug)
                        return;
                }
                if (WebPageController.getAuthenticator(owner).getToken() != null) {
                    WebPageController.runConnectStatic(owner);
                    if (!debug)
                        return;
                }
                ResultHolder container = WebPageController.getTransport(owner).request(WebPageController.getOptions(owner),
                    WebPageController.getStatsOf(owner), WebPageController.getListeners(owner),
                    WebPageController.getClientId(owner));
                WebPageController.setRetryPending(owner, true);
                WebPageController.processResultStatic(owner, container);
                if (!debug)
                    return;
            }
            if (WebPageController.getHandler(owner) == null) {
                ResultHolder container = WebPageController.getTransport(owner).request(WebPageController.getOptions(owner),
                    WebPageController.getStatsOf(owner), WebPageController.getListeners(owner),
                    WebPageController.getClientId(owner));
                WebPageController.setRetryPending(owner, true);
                WebPageController.processResultStatic(owner, container);
                if (!debug)
                    return;
            }
            if (WebPageController.getHandler(owner) instanceof Schedule) {
                WebPageController.connectFromMessage(owner, WebPageController.getOptions(owner),
                    (Schedule)WebPageController.getHandler(owner));
                if (!debug)
                    return;
            }
            if (WebPageController.getHandler(owner) instanceof ConnectedState) {
                WebPageController.setConnectedState(owner, (ConnectedState)WebPageController.getHandler(owner));
                WebPageController.tryConnectStatic(owner, WebPageController.getOptions(owner),
                    (ConnectedState)WebPageController.getActiveChannel(owner));
                if (!debug)
                    return;
            }
            if (WebPageController.getHandler(owner) instanceof ArticleDraft) {
                WebPageController.setActiveChannel(owner, (ArticleDraft)WebPageController.getHandler(owner));
                WebPageController.scheduleStatic(owner);
                if (!debug)
                    return;
            }
            if (WebPageController.getHandler(owner).getState() == StateRegistry.DEFAULT) {
                WebPageController.startScheduled(owner);
                if (!debug)
                    return;
            }
            if (WebPageController.getHandler(owner) instanceof TaskWrapper) {
                WebPageController.getStatsOf(owner).setEngine(((TaskWrapper)WebPageController.getHandler(owner)).getController());
            }
            List<ClientMarker> container = new ArrayList<ClientMarker>();
            container.add(WebPageController.getHandler(owner));
            ResultHolder result =
                WebPageController.getTransport(owner).request(WebPageController.getOptions(owner), WebPageController.getStatsOf(owner),
                    container, WebPageController.getClientId(owner));
            WebPageController.setRetryPending(owner, true);
            WebPageController.processResultStatic(owner, result);
        }
    }

    TaskRunnable(WebPageController owner) {

        this.owner = owner;
    }

    final WebPageController owner;
}
