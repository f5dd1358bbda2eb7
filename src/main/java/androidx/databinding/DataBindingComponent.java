package androidx.databinding;

/**
 * What the data binding compiler generates under Gradle: the component that hands bindings the
 * instances of non-static binding adapters. The app's bindings use only static adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
