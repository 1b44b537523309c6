package androidx.databinding;

/**
 * The binding adapters' component (what the data-binding compiler generates; this app declares
 * no binding adapters, so it has no members).
 */
public interface DataBindingComponent {
}
