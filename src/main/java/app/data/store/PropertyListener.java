package app.data.store;

// Told about a ConditionalProperty once its PropertyTask has handled it.
public interface PropertyListener {
}
