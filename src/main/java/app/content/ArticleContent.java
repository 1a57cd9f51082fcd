/*
 * Holds one commentary article as plain values: its title, three subtitles, section file name,
 * article text and four integer ids.
 */
package app.content;

/**
 * One commentary article as read from the commentary database.
 */
public final class ArticleContent {
    public final String title;
    public final String subTitle1;
    public final String subTitle2;
    public final String subTitle3;
    public final String sectionFileName;
    /**
     * This is the only field that is not final, so the article text can be replaced after
     * construction while the ids and titles stay fixed.
     */
    public String articleContent;
    public final int navigationType;
    public final int contentId;
    public final int sectionId;
    public final int commId;

    public ArticleContent(String title, String subTitle1, String subTitle2, String subTitle3, String sectionFileName,
            String articleContent, int navigationType, int contentId, int sectionId, int commId) {
        this.title = title;
        this.subTitle1 = subTitle1;
        this.subTitle2 = subTitle2;
        this.subTitle3 = subTitle3;
        this.sectionFileName = sectionFileName;
        this.articleContent = articleContent;
        this.navigationType = navigationType;
        this.contentId = contentId;
        this.sectionId = sectionId;
        this.commId = commId;
    }
}
