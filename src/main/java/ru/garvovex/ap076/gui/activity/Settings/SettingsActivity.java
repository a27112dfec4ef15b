/*
 * Runs the settings screen, writing each preference control straight to UserData, switching
 * content language, and downloading and unpacking an offline archive. Download state lives in
 * static fields (the task, loadStatus, lastPercent and the progress views), so a recreated screen
 * sees a download that is still running, and onCreate picks the progress display from loadStatus.
 * A download click goes through the permission check to downloadClick and downloadArchive, then
 * through the DownloadFileAsync callbacks to unzipArchive and UnZipArchiveAsync, ending in
 * hideLoadingProgress. A language change goes from the spinner to a confirm dialog, then
 * changeLanguage restarts the screen with languageHasBeenChanged set, and the new instance shows a
 * loader while ServerData loads the content.
 */
package ru.garvovex.ap076.gui.activity.Settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import ru.garvovex.ap076.OtherClasses.DownloadFileAsync;
import ru.garvovex.ap076.OtherClasses.UnZipArchiveAsync;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.InternetFailedActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.WebHtmlActivity;
import ru.garvovex.ap076.util.CustomLoader;
import ru.garvovex.ap076.util.UserData;

public class SettingsActivity extends BaseActivity {

	private CheckBox soundEffects, autoScrollCards, autoplaySound;
	private Spinner languages, autoScrollCardsDelay;
	private SeekBar soundLevel;
	private ViewGroup downloadArchive, rateApp, help, techSupport, policy, agreement, restore;

	/**
	 * Static, so it outlives one screen instance; downloadArchive cancels any earlier task before
	 * it creates a new one.
	 */
	private static DownloadFileAsync downloadFileAsync;

	/**
	 * Shared download state: none means idle, start means just launched, inProgress follows the
	 * first progress tick, and finish means download done and unpacking pending or running. It
	 * returns to none after unpacking, a failed download or a cancel click. It gates new downloads
	 * and language changes.
	 */
	private static DownloadFileAsync.LoadStatus loadStatus = DownloadFileAsync.LoadStatus.none;
	private ArrayAdapter<String> adapter;
	private String LOADING_TEXT;
	/**
	 * These views are static but reassigned in every onCreate, so callbacks from a running
	 * download update the views of the newest screen.
	 */
	private static ImageView cancelLoading, deleteLoading, updateLoading;
	private static View progressLayout;
	private static TextView downloadArchiveText;
	private static SeekBar loadingProgress;
	private View chooseLanguageCardView, back, delayLayout;
	/**
	 * Last progress value as a string, parsed with Integer.valueOf; reset to "0" when a download
	 * ends or the progress is hidden.
	 */
	private static String lastPercent = "0";
	/**
	 * Set from the intent; when true, the language spinner is locked and back() only finishes
	 * instead of opening MainActivity.
	 */
	private boolean fromCards;
	private boolean languageHasBeenChanged = false;
	private CustomLoader customLoader;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		LOADING_TEXT = getString(R.string.loading);

		// Must run before the fromCards block below, because that block uses the languages spinner
		// and the adapter that init creates.
		init();

		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		fromCards = getIntent().getBooleanExtra("fromCards", false);
		if (fromCards) {
			languages.setEnabled(false);
			// The spinner holds display names, so the content language id is mapped to its name
			// before the adapter position is looked up.
			String language = ServerData.getInstance().getRoot().getLanguage(UserData.getContentLanguage(SettingsActivity.this));
			languages.setSelection(adapter.getPosition(language));
		}
		// True only when changeLanguage restarted this screen; the loader then blocks back() until
		// the new language's content has loaded.
		languageHasBeenChanged = getIntent().getBooleanExtra("languageHasBeenChanged", false);
		customLoader = findViewById(R.id.loader);
		customLoader.hide();
		if (languageHasBeenChanged) {
			customLoader.show();
			ServerData.getInstance().loadOther();
			ServerData.getInstance().setOnLoadListener(new ServerData.OnLoadListener() {
				@Override
				public void onLoadRoot() {
				}

				@Override
				public void onLoadOther() {
					Log.i("SNAKE", "Загружен контент для языка " + UserData.getContentLanguage(SettingsActivity.this));
					// With localize equal to 1, the interface language follows the content
					// language as well.
					if (ServerData.getInstance().getRoot().getLocalize() == 1) {
						UserData.edit(SettingsActivity.this).setLanguage(UserData.getContentLanguage(SettingsActivity.this));
					}
					customLoader.hide();
				}

				@Override
				public void onError() {
					// A failed load leaves this screen and opens the no-internet screen.
					startActivity(InternetFailedActivity.class);
					finish();
				}
			});
		}

		downloadArchiveText = findViewById(R.id.download_archive_text);
		progressLayout = findViewById(R.id.loading_progress_layout);
		loadingProgress = findViewById(R.id.loading_progress);
		cancelLoading = findViewById(R.id.cancel_loading);
		updateLoading = findViewById(R.id.update);
		deleteLoading = findViewById(R.id.delete);

		//устанавливаем верное отображение кнопок для загрузки архива в зависимости от статуса загрузки офлайн-архива
		Log.i("SNAKE", "loadStatus = " + loadStatus);
		// Only start and inProgress show the running progress; for finish, hideLoadingProgress
		// shows the unpacking label while the archive is not yet marked downloaded.
		if (loadStatus == DownloadFileAsync.LoadStatus.none || loadStatus == DownloadFileAsync.LoadStatus.finish || loadStatus == DownloadFileAsync.LoadStatus.canceled) {
			hideLoadingProgress();
		} else {
			showLoadingProgress();
		}

		cancelLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is reset and the content folder deleted before cancelling; the progress
				// row is hidden only when cancel(true) reports that the task was cancelled.
				loadStatus = DownloadFileAsync.LoadStatus.none;
				ServerData.getInstance().deleteContentFolder();
				if (downloadFileAsync.cancel(true)) {
					hideLoadingProgress();
				}
			}
		});
		// The update button reuses the download listener; downloadClick lets it through because
		// needUpdateArchive bypasses the already-downloaded check.
		updateLoading.setOnClickListener(downloadClickListener);
		deleteLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeleteArchiveDialog();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (REQUEST_PERMISSIONS_CODE == requestCode) {
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			downloadClick();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Ignored while the loader is visible, so content loading after a language switch cannot be
	 * left halfway.
	 */
	private void back() {
		if (customLoader.isVisible()) {
			return;
		}
		if (fromCards) {
			finish();
		} else {
			startActivity(MainActivity.class, true, true);
			finish();
		}
	}

	@SuppressLint("SetTextI18n")
	private void init() {
		soundEffects = findViewById(R.id.sound_effect);
		autoplaySound = findViewById(R.id.auto_play_sound);
		soundLevel = findViewById(R.id.sound_level);
		languages = findViewById(R.id.language_spinner);
		autoScrollCards = findViewById(R.id.auto_scroll);
		autoScrollCardsDelay = findViewById(R.id.auto_scroll_delay_spinner);
		downloadArchive = findViewById(R.id.download_content);
		restore = findViewById(R.id.restore);
		rateApp = findViewById(R.id.rate);
		help = findViewById(R.id.help);
		techSupport = findViewById(R.id.tech_support);
		policy = findViewById(R.id.policy);
		agreement = findViewById(R.id.agreement);

		//событие выбора звука эффекта
		soundEffects.setChecked(UserData.isSoundEffects(this));
		soundEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean soundEffectsFlag) {
				UserData.edit(SettingsActivity.this).setSoundEffects(soundEffectsFlag);
			}
		});

		//событие выбора автопроигрывания звука
		autoplaySound.setChecked(UserData.isAutoplaySound(this));
		autoplaySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean autoplaySoundFlag) {
				UserData.edit(SettingsActivity.this).setAutoplaySound(autoplaySoundFlag);
			}
		});

		//событие установки уровня звука
		soundLevel.setProgress(UserData.getSoundLevel(this));
		soundLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Writes on every progress change, including each step while the user drags.
				UserData.edit(SettingsActivity.this).setSoundLevel(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		//событие переключение языков
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ServerData.getInstance().getRoot().getLanguages());
		languages.setAdapter(adapter);
		// One-element array so the anonymous listener can change it; the first onItemSelected,
		// caused by the initial selection, is skipped so that it does not open the change dialog.
		final boolean[] firstTimeLanguageSelect = {true};
		languages.setSelection(ServerData.getInstance().getRoot().getLanguagePosition(UserData.getContentLanguage(this)));
		languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				((TextView) languages.getSelectedView()).setTextColor(getResources().getColor(R.color.colorAccent));
				if (fromCards) {
					((TextView) languages.getSelectedView()).setTextColor(getResources().getColor(R.color.card_text_gray));
				}
				if (firstTimeLanguageSelect[0]) {
					firstTimeLanguageSelect[0] = false;
					return;
				}
				// Display names are compared, not ids; reverting the selection below triggers this
				// listener again, and the call then returns at the equality check.
				String newLanguage = ((TextView) languages.getSelectedView()).getText().toString();
				String currentLanguage = ServerData.getInstance().getRoot().getLanguage(UserData.getContentLanguage(SettingsActivity.this));
				Log.i("SNAKE", "Текущий язык: " + currentLanguage + ", выбранный язык: " + newLanguage);
				if (newLanguage.equals(currentLanguage)) {
					if (fromCards) {
						((TextView) languages.getSelectedView()).setTextColor(getResources().getColor(R.color.card_text_gray));
					}
					return;
				}
				if (!hasConnection()) {
					Toast.makeText(SettingsActivity.this, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
					languages.setSelection(adapter.getPosition(currentLanguage));
					return;
				}
				// finish is included because unpacking is still running at that point; switching
				// language then would delete the content cache mid-unpack.
				if (loadStatus == DownloadFileAsync.LoadStatus.start || loadStatus == DownloadFileAsync.LoadStatus.inProgress || loadStatus == DownloadFileAsync.LoadStatus.finish) {
					Toast.makeText(SettingsActivity.this, "Дождитесь загрузки архива или отмените её", Toast.LENGTH_SHORT).show();
					languages.setSelection(adapter.getPosition(currentLanguage));
				} else {
					showChangeLanguageDialog(newLanguage);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		chooseLanguageCardView = findViewById(R.id.choose_languages_card_view);
		// The language card is hidden when the root data offers at most one option.
		if (ServerData.getInstance().getRoot().getOptions().length <= 1) {
			chooseLanguageCardView.setVisibility(View.GONE);
		}

		//события установки поведения кард
		DelayController delayController = DelayController.getInstance(this);
		autoScrollCardsDelay.setAdapter(delayController.getArrayAdapter());
		autoScrollCardsDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Every selection is written, including the initial one made by setSelection
				// below.
				UserData.edit(SettingsActivity.this).setAutoScrollCardsDelay(delayController.get(position).getTime());
				((TextView) autoScrollCardsDelay.getSelectedView()).setTextColor(getResources().getColor(R.color.colorAccent));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		autoScrollCardsDelay.setSelection(delayController.getSelectedPosition());
		// The selection is applied again once, at the first global layout; the listener stays
		// registered but returns early after that.
		final boolean[] firstTime = {true};
		autoScrollCardsDelay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!firstTime[0]) {
					return;
				}
				firstTime[0] = false;
				autoScrollCardsDelay.setSelection(delayController.getSelectedPosition());
			}
		});
		delayLayout = findViewById(R.id.select_delay_layout);

		// The listener is attached before setChecked so that restoring a checked state also shows
		// the delay row; the line after setChecked covers the unchanged case, where no callback
		// fires.
		autoScrollCards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean autoScrollCardsFlag) {
				UserData.edit(SettingsActivity.this).setAutoScrollCards(autoScrollCardsFlag);
				delayLayout.setVisibility(autoScrollCardsFlag ? View.VISIBLE : View.GONE);
			}
		});
		autoScrollCards.setChecked(UserData.isAutoScrollCards(this));
		delayLayout.setVisibility(autoScrollCards.isChecked() ? View.VISIBLE : View.GONE);


		//событие скачивания архива
		downloadArchive.setOnClickListener(downloadClickListener);

		//показ текста пункта восстановления
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Relies on the restore row having its TextView as the second child.
				String restoreText = ((TextView) restore.getChildAt(1)).getText().toString();
				Toast.makeText(SettingsActivity.this, restoreText, Toast.LENGTH_SHORT).show();
			}
		});

		//событие оценки приложения в гугл плей
		rateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getPackageName();
				try {
					// The store app's market scheme is tried first; if no app handles it, the web
					// page of the store opens instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			}
		});

		//событие открытия справки
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this, WebHtmlActivity.class);
				intent.putExtra("title", getString(R.string.help));
				intent.putExtra("url", WebHtmlActivity.HELP);
				startActivity(intent, true, false);
			}
		});

		//событие открытия e-mail для письма
		techSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
				intent.setData(Uri.parse("mailto:")); // only email apps should handle this
				Log.i("SNAKE", "MAIL = " + ServerData.getInstance().getConfig().getSupport_email());
				intent.setData(Uri.parse("mailto:" + ServerData.getInstance().getConfig().getSupport_email()));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Тема письма");
				// The mail intent starts only when some app can handle mailto; otherwise the click
				// does nothing.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent, true, false);
				}
			}
		});

		//событие просмотра политики конфиденциальности
		policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this, WebHtmlActivity.class);
				intent.putExtra("title", getString(R.string.policy));
				intent.putExtra("url", WebHtmlActivity.PRIVACY);
				startActivity(intent, true, false);
			}
		});

		//событие просмотра пользовательского соглашения
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this, WebHtmlActivity.class);
				intent.putExtra("title", getString(R.string.agreement));
				intent.putExtra("url", WebHtmlActivity.AGREEMENT);
				startActivity(intent, true, false);
			}
		});
		// The agreement row is removed from its container and a layout pass requested, so it is
		// not shown on this screen.
		LinearLayout layer = findViewById(R.id.layer);
		layer.removeView(agreement);
		layer.requestLayout();
	}

	/**
	 * Shared by the download row and the update button; when permissions are missing, the result
	 * comes back through onRequestPermissionsResult, which calls downloadClick.
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (hasPermissions()) {
				downloadClick();
			} else {
				requestPermissions();
			}
		}
	};

	private void downloadClick() {
		// An archive that is already downloaded is not fetched again, unless it is outdated: the
		// update button uses the same listener.
		if (UserData.isArchiveDownloaded(SettingsActivity.this) && !ServerData.getInstance().needUpdateArchive()) {
			Toast.makeText(SettingsActivity.this, "Архив уже загружен", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null content folder path means the folder for this language could not be created.
		if (!hasConnection()) {
			Toast.makeText(SettingsActivity.this, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ServerData.getInstance().getLanguageContentFolderPath() == null) {
			Toast.makeText(this, "Не удалось создать папку для оффлайн контента", Toast.LENGTH_SHORT).show();
			return;
		}
		downloadArchive();

	}

	private void showChangeLanguageDialog(final String newLanguage) {
		String dialogTitle = getString(R.string.change_language_title);
		String dialogMessage = getString(R.string.change_language_message);
		String positiveAction = getString(R.string.change_language_ok);
		String negativeAction = getString(R.string.change_language_cancel);
		// Captured before the dialog opens, so both the negative button and cancel put the spinner
		// back on the current content language.
		final int selectedPosition = ServerData.getInstance().getRoot().getLanguagePosition(UserData.getContentLanguage(SettingsActivity.this));

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(positiveAction, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				changeLanguage(newLanguage);
				// Runs after changeLanguage has already called finish, because finish does not
				// stop the current method.
				ServerData.getInstance().removeContentCash();
			}
		});
		builder.setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				languages.setSelection(selectedPosition);
			}
		});
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				languages.setSelection(selectedPosition);
			}
		});
		builder.show();
	}

	private void showDeleteArchiveDialog() {
		String dialogTitle = getString(R.string.delete_archive_dialog_title);
		String dialogMessage = getString(R.string.delete_archive_dialog_message);
		String positiveAction = getString(R.string.yes);
		String negativeAction = getString(R.string.no);

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(positiveAction, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Once the flag is cleared, hideLoadingProgress falls through to the download
				// prompt, unless loadStatus is finish.
				ServerData.getInstance().deleteContentFolder();
				Log.i("SNAKE", "deleteContentFolder");
				UserData.edit(SettingsActivity.this).setArchiveDownloaded(false);
				hideLoadingProgress();
			}
		});
		builder.setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Maps the chosen name to a language id, saves it as the content language (and as the
	 * interface language when localize is 1), then restarts this screen with
	 * languageHasBeenChanged so the new instance loads that content.
	 */
	private void changeLanguage(String newLanguageName) {
		ServerData serverData = ServerData.getInstance();
		String newLanguageId = serverData.getRoot().getLanguageId(newLanguageName);
		Log.i("SNAKE", "newLanguageId: " + newLanguageId);
		UserData.edit(SettingsActivity.this).setContentLanguage(newLanguageId);
		if (serverData.getRoot().getLocalize() == 1) {
			UserData.edit(SettingsActivity.this).setLanguage(newLanguageId);
		}
		Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
		intent.putExtra("fromCards", fromCards);
		intent.putExtra("languageHasBeenChanged", true);
		startActivity(intent);
		finish();
	}

	private void downloadArchive() {
		log("Загрузка оффлайн архива: " + ServerData.getInstance(this).getArchivePath() + " в " + ServerData.getInstance(this).getArchiveLocalPath());
		if (!hasConnection()) {
			Toast.makeText(SettingsActivity.this, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any status other than none refuses a new download, canceled included; a cancel click
		// resets the status to none.
		if (loadStatus != DownloadFileAsync.LoadStatus.none) {
			log("Оффлайн архив: " + ServerData.getInstance(this).getArchivePath() + " уже загружается");
			Toast.makeText(SettingsActivity.this, "Архив уже загружается", Toast.LENGTH_SHORT).show();
			return;
		}

		if (downloadFileAsync != null) {
			downloadFileAsync.cancel(true);
		}
		downloadFileAsync = new DownloadFileAsync();
		downloadFileAsync.setEventListener(new DownloadFileAsync.EventListener() {
			@Override
			public void onProgressUpdate(final String percent) {
				// Repeated percentages are dropped, and ticks after finish or after a cancel
				// (none) are ignored, so a late tick cannot bring the cancel button back.
				if (lastPercent.equals(percent)) {
					return;
				}
				if (loadStatus == DownloadFileAsync.LoadStatus.finish || loadStatus == DownloadFileAsync.LoadStatus.none) {
					return;
				}
				lastPercent = percent;
				// The first fresh tick moves the status from start to inProgress; the percent must
				// be a whole-number string for Integer.valueOf.
				loadStatus = DownloadFileAsync.LoadStatus.inProgress;
				cancelLoading.setVisibility(View.VISIBLE);
				loadingProgress.setProgress(Integer.valueOf(percent));
				downloadArchiveText.setText(LOADING_TEXT + " " + percent + " %");
			}

			@Override
			public void onPostExecute(final boolean loaded) {
				Log.i("SNAKE", "onPostExecute");
				lastPercent = "0";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelLoading.setVisibility(View.GONE);
					}
				});
				// On failure, the toast and progress reset are skipped when isAppDropDown is true,
				// but the status is still reset to none and the partial content folder deleted, so
				// a new download can start.
				if (!loaded) {
					if (!isAppDropDown()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BaseActivity.current, "Загрузка архива прервана", Toast.LENGTH_SHORT).show();
								hideLoadingProgress();
							}
						});
					}
					loadStatus = DownloadFileAsync.LoadStatus.none;
					ServerData.getInstance().deleteContentFolder();
					Log.i("SNAKE", "deleteContentFolder");
					return;
				}
				// finish keeps new downloads and language changes blocked while the archive is
				// unpacked.
				loadStatus = DownloadFileAsync.LoadStatus.finish;
				unzipArchive();
			}
		});
		downloadFileAsync.execute(ServerData.getInstance(this).getArchivePath(), ServerData.getInstance(this).getArchiveLocalPath());
		// The flag is cleared as the download starts, so a partial archive never counts as
		// downloaded.
		UserData.edit(SettingsActivity.this).setArchiveDownloaded(false);
		loadStatus = DownloadFileAsync.LoadStatus.start;
		// showLoadingProgress draws from lastPercent, and the bar is then forced to 0 for the
		// fresh download.
		showLoadingProgress();
		loadingProgress.setProgress(0);
	}

	/**
	 * Unpacks the downloaded archive, ignoring its progress; on completion it sets the status to
	 * none, loads data from the archive, marks the archive downloaded with the current date, and
	 * refreshes the row.
	 */
	private void unzipArchive() {
		log("Распаковка оффлайн архива: " + ServerData.getInstance(this).getArchiveLocalPath());
		UnZipArchiveAsync unZipArchiveAsync = new UnZipArchiveAsync();
		unZipArchiveAsync.setEventListener(new UnZipArchiveAsync.EventListener() {
			@Override
			public void onProgressUpdate(String percent) {

			}

			@Override
			public void onPostExecute() {
				loadStatus = DownloadFileAsync.LoadStatus.none;
				ServerData.getInstance().initDataFromArchive();
				UserData.edit(SettingsActivity.this).setArchiveDownloaded(true);
				UserData.edit(SettingsActivity.this).setArchiveLoadedDate(new Date());
				hideLoadingProgress();
			}
		});
		unZipArchiveAsync.execute();
		// The label changes to the unpacking text once the task has started, replacing the last
		// download percentage.
		downloadArchiveText.setText(getString(R.string.unzip_archive));
	}

	/**
	 * Shows the cancel button, hides delete and update, and fills the bar and label from
	 * lastPercent; for example "42" gives bar 42 and the loading text followed by "42 %".
	 */
	private void showLoadingProgress() {
		cancelLoading.setVisibility(View.VISIBLE);
		deleteLoading.setVisibility(View.GONE);
		updateLoading.setVisibility(View.GONE);
		loadingProgress.setProgress(Integer.valueOf(lastPercent));
		downloadArchiveText.setText(LOADING_TEXT + " " + lastPercent + " %");
	}

	/**
	 * Resets the progress, then picks the row state in order: downloaded and current shows the
	 * delete button; downloaded and outdated shows the update button; not downloaded with status
	 * finish shows the unpacking text; otherwise it shows the download prompt.
	 */
	private void hideLoadingProgress() {
		cancelLoading.setVisibility(View.GONE);
		deleteLoading.setVisibility(View.GONE);
		updateLoading.setVisibility(View.GONE);
		lastPercent = "0";
		loadingProgress.setProgress(0);
		if (UserData.isArchiveDownloaded(this) && !ServerData.getInstance().needUpdateArchive()) {
			downloadArchiveText.setText(getString(R.string.offline_archive_downloaded));
			deleteLoading.setVisibility(View.VISIBLE);
		} else if (UserData.isArchiveDownloaded(this) && ServerData.getInstance().needUpdateArchive()) {
			downloadArchiveText.setText(getString(R.string.offline_archive_downloaded));
			updateLoading.setVisibility(View.VISIBLE);
		} else if (loadStatus == DownloadFileAsync.LoadStatus.finish) {
			downloadArchiveText.setText(getResources().getString(R.string.unzip_archive));
		} else if (!UserData.isArchiveDownloaded(this)) {
			downloadArchiveText.setText(getResources().getString(R.string.download_content));
		}
	}
}
