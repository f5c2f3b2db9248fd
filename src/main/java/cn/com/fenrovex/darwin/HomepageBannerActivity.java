package cn.com.fenrovex.darwin;

/**
 * The page behind the home page's advert (ShowAdvertDialog): extras "messageUrl" and "name" as in
 * ShowHtmlWithMenuActivity, which shows it.
 */
public class HomepageBannerActivity extends ShowHtmlWithMenuActivity {
}
