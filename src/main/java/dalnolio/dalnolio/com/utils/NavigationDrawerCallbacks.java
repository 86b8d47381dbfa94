package dalnolio.dalnolio.com.utils;

/**
 * Marks the activity that hosts the navigation drawer; FragmentDrawer casts its host to it when
 * attached. It declares no methods.
 */
public interface NavigationDrawerCallbacks {
}
