// Stand-in for the Android form of androidx.lifecycle.ViewModelProvider, ViewModelProvider(owner)
// with get(Class), on top of the multiplatform ViewModelProvider that the desktop artifacts serve.
package androidx.lifecycle

fun ViewModelProvider(owner: ViewModelStoreOwner) = OwnerViewModelProvider(ViewModelProvider.create(owner))

class OwnerViewModelProvider(private val provider: ViewModelProvider) {
    fun <T : ViewModel> get(modelClass: Class<T>): T = provider[modelClass.kotlin]
}
