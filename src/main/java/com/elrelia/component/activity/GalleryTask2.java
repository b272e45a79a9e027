package com.elrelia.component.activity;

/**
 * Kinds 0 to 2 hide the top, bottom or side bar; any other kind starts the tutorial again (menu
 * showTutorial, once the drawer is open).
 */
public final class GalleryTask2 implements Runnable {
    public final int kind;
    public final Gallery gallery;

    public GalleryTask2(Gallery gallery2, int i) {
        this.kind = i;
        this.gallery = gallery2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Gallery gallery2 = this.gallery;
        switch (i) {
            case 0:
                Gallery.hideBar(gallery2.topBar);
                return;
            case 1:
                Gallery.hideBar(gallery2.bottomBar);
                return;
            case 2:
                Gallery.hideBar(gallery2.sideBar);
                return;
            default:
                gallery2.clearTutorialPreferences();
                return;
        }
    }
}
