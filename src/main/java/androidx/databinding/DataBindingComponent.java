/*
 * Data binding component interface that hands out the app's BindingAdapters.
 */
package androidx.databinding;

public interface DataBindingComponent {
    com.obledex.app.core.android.databinding.BindingAdapters getBindingAdapters();
}
