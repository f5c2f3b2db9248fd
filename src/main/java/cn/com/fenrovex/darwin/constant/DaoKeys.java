/*
 * Names the keys under which values are stored, grouped by feature in nested interfaces;
 * UserDAO.clear removes SessionId.SESSION_ID and TICKET, then writes a new SESSION_ID. Most values
 * carry a "DaoKeys.<group>." prefix so keys from different groups cannot clash; the SessionId ones
 * do not.
 */
package cn.com.fenrovex.darwin.constant;

public interface DaoKeys {

    //======================================== Session  ========================================
    interface SessionId {
        String SESSION_ID = "sessionId";
        String TICKET = "ticket";
    }

    //======================================== SPLASH ========================================
    interface Splash {
        final String CHANNEL            = "DaoKeys.Splash.CHANNEL";
        final String FIRST_LAUNCH       = "DaoKeys.Splash.FIRST_LAUNCH";
    }

    //======================================== ApiStorage(Persistent)  ========================================
    interface ApiStorage {
        final String NEWS = "DaoKeys.ApiStorage.news";
    }

    //======================================== 新闻详情  ========================================
    interface News {
        final String FROM_PAGE_KEY = "DaoKeys.News.FROM_PAGE_KEY";
    }

    //======================================== ShowGalleryStorage(Persistent)  ========================================
    interface ShowGalleryStorageList {
        /**
         * The value spells AUTOCHALLENGE without an underscore; the value, not the field name, is
         * what gets stored, so changing it loses data saved under the old key.
         */
        final String AUTO_CHALLENGE             = "DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE";
        final String AUTO_CHALLENGE_TAGES       = "DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_TAGES";
        final String AUTO_CHALLENGE_COPYRIGHT   = "DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_COPYRIGHT";
    }

}
