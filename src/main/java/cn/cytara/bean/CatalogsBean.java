/*
 * One catalog entry whose id, videoAdrr and title are only read here.
 */
package cn.cytara.bean;

public class CatalogsBean {
    private int id;
    private String videoAdrr;
    private String title;
    private boolean play;

    public int getId() {
        return id;
    }

    public String getVideoAdrr() {
        return videoAdrr;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlay() {
        return play;
    }

    /**
     * play is the only writable field; it is false until this setter runs.
     */
    public void setPlay(boolean play) {
        this.play = play;
    }
}
