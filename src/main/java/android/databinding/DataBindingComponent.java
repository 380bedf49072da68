package android.databinding;

/**
 * What the data-binding compiler generates when no layout uses an instance binding adapter: an
 * interface with no members, passed through to the bindings.
 */
public interface DataBindingComponent {
}
