package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;

import telritra.apkedittor.ui.fragment.FragmentSimpleResource;

/**
 * A three-tab pager. Each tab's fragment is created for the same archive path.
 */
public class ViewPagerSimpleEditAdapter extends FragmentStatePagerAdapter {

    private String apk;
    private Context context;
    /**
     * The tab count comes from this array; the position is the fragment's mode (0 files, 1 images,
     * 2 audio).
     */
    private String tabTitles[] = new String[]{"FILES", "IMAGES", "AUDIOS"};
    private HashMap<Integer, FragmentSimpleResource> mPageReferenceMap = new HashMap<>();

    public ViewPagerSimpleEditAdapter(Context context, FragmentManager fm, String ex) {
        super(fm);
        this.context = context;
        this.apk = ex;
    }

    /**
     * Each call builds a new fragment. The pager calls this only when it has no saved instance for
     * the position.
     */
    @Override
    public Fragment getItem(int position) {
        FragmentSimpleResource fg = FragmentSimpleResource.newIntance(apk, position);
        // Kept so that getFragment hands the page's fragment to the save button.
        mPageReferenceMap.put(position, fg);
        return fg;
    }

    @Override
    public int getCount() {
        return tabTitles != null ? tabTitles.length : 0;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public FragmentSimpleResource getFragment(int key) {
        return mPageReferenceMap.get(key);
    }
}
