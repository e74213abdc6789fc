package androidx.databinding;

/**
 * The binding component type of the app's generated binding classes. The app declares no binding
 * adapters with instance methods, so it has no members.
 */
public interface DataBindingComponent {
}
