// Stand-in for the interface that data binding's compiler (run by the Android Gradle plugin, not by this
// build) writes into each app: empty, as the app's layouts use no instance binding adapters.
package androidx.databinding;

/** Named by the signatures of DataBinderMapperImpl and the data binding runtime. */
public interface DataBindingComponent {
}
