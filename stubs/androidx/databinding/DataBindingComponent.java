// Stand-in for the androidx data binding runtime (not served): the binding component type, with no adapters here.
package androidx.databinding;

public interface DataBindingComponent {
}
