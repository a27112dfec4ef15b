/*
 * Builds the on-screen view of one card in a horizontal card scroller, filling it with images,
 * texts, dividers, test or quest widgets and next-chapter buttons taken from the card's content.
 * For a results card, it instead shows the content of the result range that matches the quest
 * score kept in the QuestCardSet singleton. Quest answers are written back to that singleton, so a
 * results card is rebuilt each time it is about to be selected. The base class's selection hooks
 * drive a single static MediaPlayer that all cards share, so only one card's sound plays at a
 * time. Sound files are downloaded into the chapter's local folder on first use and then played
 * from disk, while images come from the web or from local storage through Picasso, with a retry on
 * the other source.
 */
package ru.garvovex.ap076.OtherClasses.CustomScroll;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.OtherClasses.DownloadFileAsync;
import ru.garvovex.ap076.OtherClasses.SoundManager;
import ru.garvovex.ap076.OtherClasses.Tests.QuestCard;
import ru.garvovex.ap076.OtherClasses.Tests.QuestCardSet;
import ru.garvovex.ap076.OtherClasses.Tests.TestButton;
import ru.garvovex.ap076.OtherClasses.Tests.TestCard;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.CardsJSON.Card;
import ru.garvovex.ap076.ServerBD.CardsJSON.Content;
import ru.garvovex.ap076.ServerBD.CardsJSON.Result;
import ru.garvovex.ap076.ServerBD.FeedJSON.Chapter;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;
import ru.garvovex.ap076.util.UserData;
import ru.garvovex.ap076.util.Utils;

public class CardItemView extends CustomHorizontalScrollItem<Card> {

    /**
     * Milliseconds a quest waits after an answer is chosen before it scrolls to the next card, so
     * the user can see the chosen button's state.
     */
    public static final long DElAY_AFTER_ANSWER_SELECT = 1000;
    /**
     * Set by clearMediaPlayer; a sound download that finishes after that call does not start
     * playback.
     */
    public static boolean activityHasBeenClosed;
    /**
     * Static, so every card shares it: playSound refuses to start while it is non-null, and the
     * completion listener and the selection hooks reset it to null.
     */
    private static MediaPlayer mediaPlayer;
    private static boolean soundPreparing = false;
    /**
     * Bottom padding reserved for the sound button, measured once and shared by all cards; -1
     * means not yet measured.
     */
    public static int soundHeight = -1;
    private String imageLink;
    public static int audioStreamType;
    private ImageView sound;
    private ImageView soundLoading;
    private LinearLayout scrollContent;
    /**
     * Last test or quest widget added by initContentInto; refresh, beforeSelect and getTest work
     * on it.
     */
    private TestCard test = null;

    public CardItemView(Card data, Activity activity) {
        super(data, activity);
    }

    public CardItemView(Card data, Activity activity, int margin) {
        super(data, activity, margin);
    }

    @Override
    public View getView() {
        final LinearLayout root = generateRootView();
        root.setOrientation(LinearLayout.VERTICAL);
        layoutInflater.inflate(R.layout.card_item, root);

        final LinearLayout linearLayout = root.findViewById(R.id.scroll_content_holder);
        scrollContent = root.findViewById(R.id.scroll_content);

        // The sound button and its loader are looked up on parent, not on root, so all cards use
        // the same pair of views; initSound rebinds the click handler whenever a card is selected.
        sound = parent.findViewById(R.id.sound);
        soundLoading = parent.findViewById(R.id.sound_load);

        hideSoundLoading();

        final ScrollView scrollView = root.findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });

        // A results card shows the content chosen by the current quest score; any other card shows
        // its own content. beforeSelect repeats the results branch so the score is current when
        // the card comes into view.
        try {
            if (data.isResults()) {
                initContentInto(getResultContent(data.getResults()), scrollContent);
            } else {
                initContentInto(data.getContent(), scrollContent);
            }
        } catch (Exception e) {

        }

        final boolean[] first = {true};
        // Runs on every layout pass of the card, so the bottom padding follows data.hasSound()
        // once the sound button has a measured height.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            soundButton(data.hasSound());
            if (!first[0]) return;
            first[0] = false;
        });

        this.view = root;

        return root;
    }

    /**
     * Stops and frees the shared player and marks the activity as closed, so a download still in
     * progress will not start playback when it completes.
     */
    public static void clearMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        soundPreparing = false;
        activityHasBeenClosed = true;
    }

    private void showSoundLoading() {
        // runOnUiThread runs the Runnable at once on the UI thread and posts it otherwise, so
        // callers on any thread can toggle the loader.
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                soundLoading.setVisibility(View.VISIBLE);
                Log.i("SNAKE", "showSoundLoading");
            }
        });
    }

    private void hideSoundLoading() {
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                soundLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each element is tested against every kind on its own, so one element can add more than one
     * view. The next element, or null at the end of the array, is passed as lookahead so a text
     * and a following subtext can share one layout.
     */
    private void initContentInto(final Content[] contents, ViewGroup container) {

        container.removeAllViews();

        final int len = contents.length;
        for (int i = 0; i < len;) {
            if (contents[i].isImage()) {
                container.addView(createImage(contents[i].getFile()));
            }
            if (contents[i].isTextWithSubtext(i + 1 >= len ? null : contents[i + 1])) {
                container.addView(createTextWithSubtext(contents[i].getValue(), contents[i + 1].getValue()));
            } else if (contents[i].isText()) {
                container.addView(createText(contents[i].getValue()));
            }
            if (contents[i].isSeparator()) {
                container.addView(createDivider());
            }
            if (contents[i].isTest()){
                // Both tests and quests are stored in test, so with several of them only the last
                // one is kept.
                container.addView(test = createTest(contents[i]));
            }
            if (contents[i].isQuest()) {
                container.addView(test = createQuest(contents[i]));
            }
            if (contents[i].isNextChapter()) {
                container.addView(createNextChapterButton(contents[i]));
            }
            i++;
        }
    }

    /**
     * Reads the quest score from QuestCardSet and returns the contents of the first result whose
     * range holds it, so the order of results decides overlaps. Example: with a score of 3 and
     * ranges covering 0–2 and 3–5, the second one is returned. If no range matches, null is
     * returned.
     */
    private Content[] getResultContent(Result[] results) {
        int countTrueAnswer = QuestCardSet.getInstance().getScore();
        Log.i("SNAKE", "Набрано баллов за тест: " + countTrueAnswer);
        for (Result result : results) {
            if (result.containsCount(countTrueAnswer)) {
                return result.getContents();
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        if (test != null) test.refresh();
    }

    @Override
    protected void beforeSelect() {
        try {
            if (data.getResults() != null) {
                initContentInto(getResultContent(data.getResults()), scrollContent);
            }
        } catch (Exception e) {}

        // Stops and releases the shared player, so sound from the card being left does not play
        // over the new one, then plays the flip-card effect.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                }
            });

        }
        mediaPlayer = null;
        SoundManager.getInstance(context).play(SoundManager.SoundType.flip_card);

        // A quest with no selected button is recorded in QuestCardSet with a null answer. If test
        // is null or not a QuestCard, the exception is swallowed and nothing is recorded.
        try {
            if (((QuestCard)test).getSelectedButtonsCount() == 0) {
                QuestCardSet.getInstance().updateQuest(data, null);

            }
        } catch (Exception e) {}
    }

    @Override
    protected void onSelect() {
        // Binds the shared sound button to this card's sound, and starts playback at once when
        // autoplay is on in the user settings.
        initSound();
        if (UserData.isAutoplaySound(context)) playSound();
    }

    @Override
    protected void beforeUnSelect() {
        // Only stops playback here; onUnSelect then releases the player and clears it so a new one
        // can be created.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Log.i("SNAKE", "Прерываем возпроизведение перед переходом к новой карте");
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onUnSelect() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Makes the shared sound button visible just long enough to read its height and hides it
     * again. The card's content holder is then padded by that height when the card has sound, so
     * the button does not cover the content; otherwise the padding is zero.
     */
    public void soundButton(boolean hasSound) {
        LinearLayout linearLayout = view.findViewById(R.id.scroll_content_holder);
        if (soundHeight == -1 && hasSound) {
            parent.findViewById(R.id.sound).setVisibility(View.VISIBLE);
            soundHeight = parent.findViewById(R.id.sound).getHeight();
            parent.findViewById(R.id.sound).setVisibility(View.GONE);
        }
        linearLayout.setPadding(0, 0, 0, hasSound ? soundHeight : 0);
    }

    /**
     * Chooses the source: web when there is a connection and the archive has not been downloaded,
     * otherwise the local file. getImageLocalPath gives null for a missing file, so offline with
     * no local copy still falls back to the web link. Returns null only when both links are null.
     */
    private View createImage(final String imageFileName) {
        String webImageLink = getImageUrl(imageFileName);
        String localImageLink = getImageLocalPath(imageFileName);
        // imageLink is a field, so each image of the card overwrites it; the target copies its own
        // value when it is created.
        imageLink = BaseActivity.hasConnection() && !UserData.isArchiveDownloaded(context) ? webImageLink : localImageLink;
        if (imageLink == null) imageLink = webImageLink;

        ImageView view = null;

        if (imageLink != null) {

            view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setAdjustViewBounds(true);
            view.setBackground(context.getResources().getDrawable(R.drawable.two_corner_radius));
            final ImageView finalImage = view;
            Target target = new Target() {
                // The link this target is loading now: imageLink is shared by every image of the
                // card, and a retry switches this one to the local file.
                private String link = imageLink;

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    finalImage.setAdjustViewBounds(true);
                    finalImage.setPadding(0, 0, 0, 0);
                    finalImage.setImageBitmap(bitmap);
                    // The outline's height is extended by one radius, so the bottom corners fall
                    // outside the view and only the top corners show as rounded once clipping is
                    // on.
                    finalImage.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            int radius = (int)context.getResources().getDimension(R.dimen.card_view_corner_radius);
                            outline.setRoundRect(0, 0, finalImage.getWidth(), finalImage.getHeight() + radius, radius);
                        }
                    });
                    finalImage.setClipToOutline(true);

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // One retry: a failed web load switches to the local file, if one exists. A
                    // failure of the local file, or a web failure with no local copy, shows the
                    // error drawable with 30dp padding.
                    if (link.equals(webImageLink) && localImageLink != null) {
                        link = localImageLink;
                        PhraseBookApplication.picasso.load(new File(localImageLink))
                                .placeholder(R.drawable.loader_animation)
                                .error(R.drawable.image_error)
                                .into(this);
                    } else {
                        finalImage.setAdjustViewBounds(false);
                        int padding = (int)Utils.convertDpToPixel(30, context);
                        finalImage.setPadding(padding, padding, padding, padding);
                        finalImage.setImageDrawable(errorDrawable);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    finalImage.setAdjustViewBounds(false);
                    int padding = (int)Utils.convertDpToPixel(30, context);
                    finalImage.setPadding(padding, padding, padding, padding);
                    finalImage.setImageDrawable(placeHolderDrawable);
                }
            };
            // Picasso holds targets only weakly, so storing this one as the view's tag keeps it
            // alive for as long as the view exists.
            view.setTag(target);

            // Picks the loader by comparing imageLink with the web link; local files are loaded
            // through a File so Picasso reads them from disk.
            if (imageLink.equals(webImageLink)) {
                PhraseBookApplication.picasso.load(webImageLink)
                        .placeholder(R.drawable.loader_animation)
                        .error(R.drawable.image_error)
                        .into(target);

            } else {
                PhraseBookApplication.picasso.load(new File(localImageLink))
                        .placeholder(R.drawable.loader_animation)
                        .error(R.drawable.image_error)
                        .into(target);

            }
        }

        return view;
    }

    private ImageView createLoaderImage() {
        final ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.loader_drawable));
        imageView.setPadding(0, 50, 0, 50);
        return imageView;
    }

    private View createText(String str) {
        // Inflated with no parent and without attaching; initContentInto adds the view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.card_item_text, null, false);
        ((TextView) view.findViewById(R.id.text)).setText(str);
        return view;
    }

    private View createTextWithSubtext(String text, String subtext) {
        View view = layoutInflater.inflate(R.layout.card_item_subtext, null, false);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        ((TextView) view.findViewById(R.id.subtext)).setText(subtext);
        return view;
    }

    private View createDivider() {
        return layoutInflater.inflate(R.layout.card_item_divider, null, false);
    }

    /**
     * A test allows one answer, and a correct one scrolls to the next card at once, with no delay.
     */
    private TestCard createTest(Content content) {

        final TestCard view = new TestCard(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setData(content);
        view.setOnlyOneAnswer(true);
        view.setOnSelectAnswerListener(new TestCard.OnSelectAnswerListener() {
            @Override
            public void onSelect(TestButton button, boolean isAnswer, boolean isOnlyAnswer) {
                //при нажатии
                if (isAnswer) {
                    parent.scrollRight();
                }
                Log.i("SNAKE", "Test onSelect!");
            }

        });
        view.init();
        return view;
    }

    private QuestCard createQuest(Content content) {

        final QuestCard questCard = new QuestCard(context, data);
        questCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        questCard.setData(content);
        // A correct answer is recorded in QuestCardSet, and the scroll follows after
        // DElAY_AFTER_ANSWER_SELECT. A wrong answer reported as isOnlyAnswer scrolls after the
        // same delay without being recorded. Any other wrong answer leaves the card in place.
        questCard.setOnSelectAnswerListener(new TestCard.OnSelectAnswerListener() {
            @Override
            public void onSelect(TestButton button, boolean isAnswer, boolean isOnlyAnswer) {
                //при нажатии
                if (isAnswer) {
                    QuestCardSet.getInstance().updateQuest(data, button);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parent.scrollRight();

                        }
                    }, DElAY_AFTER_ANSWER_SELECT);
                } else if (isOnlyAnswer) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parent.scrollRight();

                        }
                    }, DElAY_AFTER_ANSWER_SELECT);
                }
            }

        });
        questCard.init();

        return questCard;
    }

    private void initSound() {
        try {
            // The try keeps a failure to find or bind the sound button from breaking card
            // selection.
            sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("SNAKE", "sound click");
                    playSound();
                }
            });
        } catch (Exception e) {}
    }

    private void playSound() {
        final String soundName = data.getSoundUrl();
        // A null or blank name, or the literal text null, is treated as no sound; the loader is
        // hidden and nothing plays.
        if (soundName == null || soundName.trim().equals("") || soundName.trim().equals("null")) {
            Log.e("SNAKE", "Некорректное имя аудио файла");
            hideSoundLoading();
            return;
        }

        // A sound already on disk plays at once. Otherwise it is downloaded to the same local
        // path, with the loader shown until the download ends, and then played from that file.
        if (new File(getLocalSoundPath(soundName)).exists()) {
            Log.i("SNAKE", "mp3 файл сохранен на устройстве");
            playSound(getLocalSoundPath(soundName));
        } else {
            Log.i("SNAKE", "mp3 файл не сохранен на устройстве. Сохраняем в " + getLocalSoundPath(soundName));

            showSoundLoading();

            DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
            downloadFileAsync.setEventListener(new DownloadFileAsync.EventListener() {
                @Override
                public void onProgressUpdate(String str) {
                    Log.i("SNAKE", "Loading sound: " + str);
                }

                @Override
                public void onPostExecute(boolean successful) {
                    Log.i("SNAKE", "onPostExecute");
                    // On a failed download, the loader is hidden and the shared player is stopped
                    // and cleared, so a later attempt can start a new one.
                    if (!successful) {
                        hideSoundLoading();
                        if (mediaPlayer != null) mediaPlayer.stop();
                        mediaPlayer = null;
                        return;
                    }
                    if (activityHasBeenClosed) return;

                    hideSoundLoading();
                    playSound(getLocalSoundPath(soundName));
                }
            });
            downloadFileAsync.execute(getSoundUrl(soundName), getLocalSoundPath(soundName));

        }

    }

    private void playSound(String url) {
        Log.i("SNAKE", "sound url: " + url);
        if (mediaPlayer != null) {
            Log.i("SNAKE", "звук уже воспроизводится");
            return;
        }
        mediaPlayer = MediaPlayer.create(context, Uri.parse(url));
        // Null when the file can't be played, for example a damaged download.
        if (mediaPlayer == null) return;

        // The volume follows a log curve of the user's sound level. Example: level 90 gives 1 −
        // log(10)/log(100) = 0.5, level 0 gives 1 − 1 = 0, and level 99 gives 1 − 0 = 1.
        final float level = (float) (1 - (Math.log(100 - UserData.getSoundLevel(context)) / Math.log(100)));
        mediaPlayer.setVolume(level, level);

        // The prepared listener clears soundPreparing and returns without starting if the shared
        // player has already been cleared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                Log.i("SNAKE", "Звук готов к воспроизведению");
                soundPreparing = false;
                if (mediaPlayer == null) return; //player was cleared before preparation finished
                player.start();

            }
        });
        // Releasing the player and setting the field to null when playback ends is what lets the
        // next playSound call create a new player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                Log.i("SNAKE", "onCompletion");
                player.release();
                mediaPlayer = null;
            }
        });
        mediaPlayer.start();
    }

    public String getSoundUrl(String soundFileName) {
        // The storage URL is joined straight to the chapter id, with no separator added, so it
        // must end with its own separator.
        return UserData.getStorageUrl(context) + data.getChapterId() + "/sound/" + soundFileName;
    }

    /**
     * Creates the chapter's sound folder if it is missing, so a download can write into it. The
     * path is returned even if mkdirs fails, and then the file does not exist.
     */
    public String getLocalSoundPath(String soundFileName) {
        final String soundPath = ServerData.getInstance().getLanguageContentFolderPath() + "/" + data.getChapterId() + "/sound/";
        File dir = new File(soundPath);
        if (!dir.exists()) {
            Log.e("SNAKE", "Локальное хранилище не существует на устройстве");
            if (dir.mkdirs());
            else Log.e("SNAKE", "Не удалось создать Локальное хранилище устройстве");
        }
        return soundPath + soundFileName;
    }

    private View createNextChapterButton(Content content) {
        final View view = layoutInflater.inflate(R.layout.next_chapter_button, null, false);
        final Button button = view.findViewById(R.id.button);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the current activity to CardsActivity to find the chapter after the
                // current one. With no next chapter, the activity simply finishes.
                final Chapter nextChapter = ServerData.getInstance().getNextChapter(((CardsActivity)BaseActivity.current).getChapterId());
                if (nextChapter != null) {

                    // A paid chapter without a subscription opens the subscription screen, passing
                    // the chapter and toCard=true; otherwise CardsActivity is reopened for the
                    // next chapter. Either way the current activity finishes.
                    if (!BaseActivity.current.hasSubscribe() && !nextChapter.isFree()) {

                        Intent intent = new Intent(BaseActivity.current, SubscribingActivity.class)
                                .putExtra("chapterId", nextChapter.getId())
                                .putExtra("title", nextChapter.getTitle())
                                .putExtra("toCard", true)
                                .putExtra("fromPush", false);
                        BaseActivity.current.startActivity(intent);
                        BaseActivity.current.finish();
                    } else {
                        Intent intent = new Intent(BaseActivity.current, CardsActivity.class);
                        intent.putExtra("chapterId", nextChapter.getId());
                        intent.putExtra("title", nextChapter.getTitle());
                        BaseActivity.current.finish();
                        BaseActivity.current.startActivity(intent, true, false);
                    }
                } else {
                    BaseActivity.current.finish();
                }
            }
        });
        button.setText(content.getValue());
        return view;
    }

    public String getImageUrl(String imageFileName) {
        return  UserData.getStorageUrl(context) + data.getChapterId() + "/images/" + imageFileName;
    }

    /**
     * Unlike getLocalSoundPath, this returns null when the file is missing; createImage relies on
     * that to fall back to the web link.
     */
    public String getImageLocalPath(String imageFileName) {
        final String imagePath = ServerData.getInstance().getLanguageContentFolderPath() + "/" + data.getChapterId() + "/images/" + imageFileName;

        final File file = new File(imagePath);
        if (!file.exists()) return null;

        return imagePath;
    }

    public String getLocalImageUrl(String imageFileName) {
        // Builds the path from the content folder and the user's language, not from
        // getLanguageContentFolderPath as getImageLocalPath does.
        return  ServerData.getInstance(context).getContentFolderPath() + "/" + UserData.getLanguage(context) + "/" + data.getChapterId() + "/images/" + imageFileName;
    }

    /**
     * The cast is unchecked: the caller picks T, and a mismatch with the stored widget only throws
     * ClassCastException where the result is used as T.
     */
    public <T extends TestCard> T getTest() {
        return (T) test;
    }
}
