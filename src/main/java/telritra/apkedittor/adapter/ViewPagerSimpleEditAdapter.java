package telritra.apkedittor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;

import telritra.apkedittor.ui.fragment.FragmentSimpleResource;
import telritra.apkedittor.ui.fragment.FragmentSimpleResourceAudio;
import telritra.apkedittor.ui.fragment.FragmentSimpleResourceBase;
import telritra.apkedittor.ui.fragment.FragmentSimpleResourceFiles;
import telritra.apkedittor.ui.fragment.FragmentSimpleResourceImages;

/**
 * A three-tab pager. Each tab's fragment is created for the same archive path.
 */
public class ViewPagerSimpleEditAdapter extends FragmentStatePagerAdapter {

    private String apk;
    private Context context;
    /**
     * The tab count comes from this array. getItem handles only positions 0 to 2 and returns null
     * for any other.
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
        FragmentSimpleResourceBase fg = null;
        switch (position) {
            case 0:
                fg = FragmentSimpleResourceFiles.newInstance(apk);
                break;
            case 1:
                fg = FragmentSimpleResourceImages.newInstance(apk);
                break;
            case 2:
                fg = FragmentSimpleResourceAudio.newInstance(apk);
                break;
        }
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
