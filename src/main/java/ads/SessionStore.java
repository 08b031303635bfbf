/*
 * Holds one Session and one Status, each created once when the class loads and shared by the whole
 * process. Session keeps plain counters and the event list that AdProvider.logEvent appends to. No
 * method here increments a count: a caller reads the value and sets the new one.
 */
package ads;

/**
 * The ad session of this run of the app: how many ads were requested, loaded, failed and shown,
 * the events logged, and whether an ad is available.
 */
public final class SessionStore {
    /**
     * These are final and static, so every getSession call returns the same object for the life of
     * the process.
     */
    private static final Session session = new Session();
    private static final Status status = new Status();

    private SessionStore() {
    }

    public static Session getSession() {
        return session;
    }

    public static Status getStatus() {
        return status;
    }

    public static class Session {
        private int requestCount;
        private int loadedCount;
        private int failedCount;
        private int showCount;
        /**
         * The list object itself is never replaced, only added to, so callers may hold on to the
         * reference.
         */
        private final EventList events = new EventList();

        public int getRequestCount() {
            return requestCount;
        }

        public void setRequestCount(int requestCount) {
            this.requestCount = requestCount;
        }

        public int getLoadedCount() {
            return loadedCount;
        }

        public void setLoadedCount(int loadedCount) {
            this.loadedCount = loadedCount;
        }

        public int getFailedCount() {
            return failedCount;
        }

        public void setFailedCount(int failedCount) {
            this.failedCount = failedCount;
        }

        public int getShowCount() {
            return showCount;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
        }

        public EventList getEvents() {
            return events;
        }
    }

    public static class Status {
        /**
         * This starts as true, so an ad counts as available until someone sets it otherwise.
         */
        private boolean adAvailable = true;

        public boolean isAdAvailable() {
            return adAvailable;
        }

        public void setAdAvailable(boolean adAvailable) {
            this.adAvailable = adAvailable;
        }
    }
}
