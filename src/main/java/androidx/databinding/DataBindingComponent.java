package androidx.databinding;

/**
 * The binding component that data binding's compiler writes into each app (empty: the app's layouts
 * use no instance binding adapters); DataBinderMapperImpl's signatures name it.
 */
public interface DataBindingComponent {
}
