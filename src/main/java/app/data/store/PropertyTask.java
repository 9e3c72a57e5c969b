/*
 * Runnable that passes one conditional property and its listener to the owning handler's service,
 * calling prepare before handle on whatever thread runs it.
 */
package app.data.store;

public final class PropertyTask implements Runnable {
    public PropertyListener listener;
    public PropertyHandler owner;
    public ConditionalProperty property;

    @Override // java.lang.Runnable
    public final void run() {
        owner.service.prepare();
        owner.service.handle(property, listener);
    }

    public PropertyTask(PropertyHandler propertyHandler, ConditionalProperty conditionalProperty, PropertyListener propertyListener) {
        owner = propertyHandler;
        property = conditionalProperty;
        listener = propertyListener;
    }
}
