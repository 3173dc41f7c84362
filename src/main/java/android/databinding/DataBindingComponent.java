package android.databinding;

/**
 * The component that the data-binding compiler would generate for this app. The project declares no
 * instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
