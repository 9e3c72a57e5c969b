package app.data.store;

// Runs the PropertyTasks on the service it owns.
public final class PropertyHandler {
    /**
     * Fixed at construction; the handler never replaces its service.
     */
    public final Service service;

    public PropertyHandler(Service service) {
        this.service = service;
    }

    public interface Service {
        void prepare();

        void handle(ConditionalProperty property, PropertyListener listener);
    }
}
