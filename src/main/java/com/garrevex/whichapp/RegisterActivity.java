package com.garrevex.whichapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.json.ContactJsn;
import com.garrevex.whichapp.json.RegOne;
import com.garrevex.whichapp.json.RegTwo;
import com.garrevex.whichapp.json.SmsData;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.request.ActivationStepSecondTask;
import com.garrevex.whichapp.request.GetUserDetailTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity che tratta il processo di registrazione; essendo composto di due azioni rigidamente sequenziali, e' stato coerente
 * fare uso di due fragment class differenti allo scopo di sharare meglio i dati che servivano ad entrambi i task. Viene istanziato
 * da subito il fragment del passo 1 che sara' poi sostituito dal fragment del secondo step.
 */
public class RegisterActivity extends Activity implements
		NetworkFeedbackListener {

	private static final String TAG = RegisterActivity.class.getName();
	/**
	 * Set only when step one answers 107; step two then fetches the existing account's details
	 * instead of opening ProfileActivity. Static like tempUser, so a recreated screen keeps it.
	 */
	private static boolean updatingExisting = false;
	// Questo temp user permette di passare vari dati temporanei fra i due step
	// quali il numero di telefono
	static User tempUser;

	/**
	 * Routes network results by task id: 1 is the step-one request, 2 the PIN check of step two,
	 * and 3 the detail fetch that runs only for an existing account. params[0] is always read as
	 * the JSON text of the response.
	 */
	@Override
	public void feedBackNetworkMethod(int typeOfTask, int resultCode,
			Object... params) {

		switch (typeOfTask) {
		// Qui arriviamo dal passo 1 della registrazione, risposta all'sms verso
		// il server
		case 1:
			// Registration step 1 task
			String json = (String) params[0];
			RegOne regOne = AppUtils.getObjectFromJson(json, RegOne.class);

			AppLogger.logD(TAG, "try to get number from response",
					RegisterActivity.class);

			AppLogger.logD(TAG, "string is " + regOne.getCode(),
					RegisterActivity.class);

			// The server code arrives as a decimal string. A non-numeric code throws
			// NumberFormatException here, because this case has no try block.
			switch (Integer.parseInt(regOne.getCode())) {

			case 0:
				// Tutto ok, si puo' passare al prossimo step
				this.onStepOneResponse(regOne);

				break;
			// 107 means the number is already registered. The profile is marked complete, and the
			// flow still continues to the PIN step, so new and existing users share the same path.
			case 107:

				// Utente gia' registrato, updatare
				updatingExisting = true;
				AppPreferences.getInstance().setProfileComplete(true);
				this.onStepOneResponse(regOne);

				break;
			// Every other code shows the generic connection error and leaves the step-one form on
			// screen.
			default:
				DialogBuilders.getSimpleDialog(
						this,
						getResources().getString(
								R.string.connection_errore_message), null, -1)
						.show();

				break;
			}
			break;
		// Qui arriviamo dal passo 2 della registrazione, inserimento del pin
		case 2:
			// Registration step 2 task
			String regTwoJson = (String) params[0];
			RegTwo regTwo = AppUtils.getObjectFromJson(regTwoJson,
					RegTwo.class);

			switch (Integer.parseInt(regTwo.getCode())) {

			case 0:
				// Tutto ok, utente chiaramente univoco

				// Popolo il tempuser col jid e il nickname
				tempUser.setJid(regTwo.getJid());
				tempUser.setNickname(regTwo.getNickname());

				// Bisogna aggiornare i dati oltre
				if (updatingExisting)
					new GetUserDetailTask(this, 3, getResources().getString(
							R.string.update)).execute(regTwo.getJid());
				else {
					// ProfileActivity gets the half-filled user through ChatState, not through the
					// intent. Only the FROM_REGISTER flag travels as an extra.
					ChatState.getInstance().setTempUser(tempUser);

					// In questo caso parto con il profilo utente ma devo
					// indicare che quello che arriva dalla registrazione
					Intent profileStartIntent = new Intent(this,
							ProfileActivity.class);
					profileStartIntent.putExtra("FROM_REGISTER",
							true);

					startActivity(profileStartIntent);
					// Finishing takes the registration screen off the back stack, so Back cannot
					// reopen the PIN step.
					this.finish();

				}

				break;
			// A wrong PIN keeps step two open, so the PIN can be typed again through the manual
			// popup.
			case 104:

				// qui il pin e' sbagliato, deve reinserirlo
				DialogBuilders.getSimpleDialog(this,
						getResources().getString(R.string.wrong_pin), null, -1)
						.show();

				break;
			case 101:
				// qui qualcosa e' andato storto di la'
			default:
				DialogBuilders.getSimpleDialog(
						this,
						getResources().getString(
								R.string.connection_errore_message), null, -1)
						.show();

				break;

			}

			break;

		// Abbiamo appena ricevuto i dati aggiornati dell'utente esistente e
		// dobbiamo popolare l'oggetto utente con base dati
		case 3:
			// All parsing of the existing user's data sits inside this try. A missing field or a
			// bad birthday value ends in the error dialog and no user is stored.
			try {
				ContactJsn contact = AppUtils.getObjectFromJson((String) params[0],
						ContactJsn.class);

				tempUser.setCity(contact.getCitta());

				// The birthday comes as a numeric string and is parsed as a long first. Any
				// non-numeric value throws and is handled by the catch below.
				tempUser.setBirthday(DateUtils.getDate(Long.parseLong(contact
						.getDataNascita())));

				tempUser.setSex(contact.getSesso());

				tempUser.setPinId(contact.getPincodeRicerca());

				tempUser.setName(contact.getNome());

				tempUser.setSurname(contact.getCognome());

				// The user is inserted only after every field above has been read, so a failure
				// earlier never writes a partial record.
				DatabaseManager.getInstance().insertOrUpdateUser(tempUser);

				// Existing users skip ProfileActivity and go straight to the chat list, still
				// flagged as coming from registration.
				Intent profileStartIntent = new Intent(this,
						ChatsListActivity.class);
				profileStartIntent.putExtra("FROM_REGISTER", true);

				startActivity(profileStartIntent);
				this.finish();

			} catch (Exception e) {
				DialogBuilders.getSimpleDialog(
						this,
						getResources().getString(
								R.string.connection_errore_message), null, -1)
						.show();
				AppLogger.logE(
						TAG,
						"error parsing get user data response",
						e,
						RegisterActivity.class);

			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The step-one fragment is added only on a fresh start. After recreation the fragment
		// manager restores the current step by itself, and adding again would stack a second
		// fragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new RegStepOneFragment()).commit();
		}
		// tempUser is static so the nested fragments can reach it. A fresh start replaces it with
		// an empty User and resets the profile flag and updatingExisting; a recreated screen keeps
		// the number, the user id and the 107 answer of step one.
		if (savedInstanceState == null || tempUser == null) {
			// Per ora non abbiamo completato il profilo evidentemente
			AppPreferences.getInstance().setProfileComplete(false);
			updatingExisting = false;
			tempUser = new User();
		}
	}

	/**
	 * First step: the user picks the UI language and enters a country prefix and a phone number.
	 * The ok button is handled by RegStepOneSendClickListener, and its answer returns as task 1.
	 */
	public static class RegStepOneFragment extends Fragment {

		Spinner countrySpinner;
		EditText phoneEditText;

		// Dichiaro label per il testo di conferma del linguaggio selezionato
		private TextView selectedLanguageText;
		/**
		 * Index into countryCodes for the SIM's country. It stays 0 when no entry matches, so the
		 * first prefix in sorted order is preselected.
		 */
		private int defaultCountryIndex;

		// Dichiaro componenti bandiere linguaggio
		private ImageView italianFlag;
		private ImageView englishFlag;
		private ImageView frenchFlag;
		private ImageView germanFlag;
		private ImageView spanishFlag;
		private ImageView chineseFlag;
		private ImageView japaneseFlag;
		private ImageView portugueseFlag;

		private ImageView kazakhFlag;
		private ImageView emiratiFlag;

		private ImageView selectedFlag;

		// Bottone ok sotto la schermata di registrazione
		private Button okButton;

		private List<String> countryCodes = new ArrayList<String>();

		private ArrayList<ImageView> flagViews = new ArrayList<ImageView>();

		/**
		 * Maps each flag view to its confirmation text. The texts are resolved once in
		 * onCreateView, under the locale active at that moment.
		 */
		private Map<ImageView, String> phrases = new HashMap<ImageView, String>();

		/**
		 * Dims the previous flag, highlights the new one and switches the app locale. selectedFlag
		 * must be set before the first call, which is why onCreateView assigns englishFlag before
		 * calling setDefaultLanguage. Only the first two characters of the locale are saved, for
		 * example "pt_BR" becomes "pt". A locale string shorter than two characters makes
		 * substring throw.
		 */
		private void selectLanguage(ImageView flag, Locale locale) {
			// Prima tolgo l'alpha piena alla bandiera selezionata finora
			selectedFlag.setAlpha(0.3f);

			// Alpha completa sulla bandiera selezionata
			flag.setAlpha(1f);

			// Imposto il linguaggio selezionato come quello di default
			selectedFlag = flag;

			// Qui setto il linguaggio per il contesto dell'app android
			Resources res = getResources();
			// Changing the shared Configuration affects resources loaded from now on. Views that
			// are already inflated keep their old texts, which is why setLanguage relaunches the
			// app.
			Configuration conf = res.getConfiguration();
			conf.locale = locale;
			res.updateConfiguration(conf, res.getDisplayMetrics());

			// Prendo il tag della bandierina ridotto alle prime due lettere per
			// l'iso standard
			String languageToLoad = locale.toString().substring(0, 2)
					.toLowerCase();

			// Salvo il linguaggio nelle preferenze dell'app
			AppPreferences.getInstance().saveLocale(languageToLoad);

			// Scrivo il testo di cosa avevo selezionato
			String phrase = this.phrases.get(flag);
			this.selectedLanguageText.setText(phrase);

		}

		// Il numero inserito e' valido se non vuoto
		boolean isNumberValid(String number) {
			// Only the empty string is rejected; any other content, even blanks, passes. A null
			// number throws.
			return !number.isEmpty();
		}

		// Funzione di utilita' che viene replicata
		protected void hideKeyboard() {
			// Se e' aperta la chiudo ... cosa per niente scontata in Android ;)
			if (getActivity().getCurrentFocus() != null) {
				// The focused view is checked first because hiding the keyboard needs its window
				// token.
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_register_one,
					container, false);

			// Recupero i componenti della spinner combo e del campo testuale
			// number
			countrySpinner = (Spinner) rootView
					.findViewById(R.id.spinner_reg_one);
			selectedLanguageText = (TextView) rootView
					.findViewById(R.id.textViewSelectedLanguage);
			italianFlag = (ImageView) rootView.findViewById(R.id.imageViewIt);
			englishFlag = (ImageView) rootView.findViewById(R.id.imageViewEn);
			frenchFlag = (ImageView) rootView.findViewById(R.id.imageViewFr);
			germanFlag = (ImageView) rootView.findViewById(R.id.imageViewDe);

			spanishFlag = (ImageView) rootView.findViewById(R.id.imageViewEs);
			chineseFlag = (ImageView) rootView.findViewById(R.id.imageViewCn);
			japaneseFlag = (ImageView) rootView.findViewById(R.id.imageViewJp);
			portugueseFlag = (ImageView) rootView
					.findViewById(R.id.imageViewPt);

			kazakhFlag = (ImageView) rootView.findViewById(R.id.imageViewKz);
			emiratiFlag = (ImageView) rootView.findViewById(R.id.imageViewAe);

			phoneEditText = (EditText) rootView
					.findViewById(R.id.registration_layout_telephone_number);

			// Recupero il pulsante di conferma
			okButton = (Button) rootView.findViewById(R.id.okButton);

			// Gli aggiungo l'ascoltatore
			okButton.setOnClickListener(new RegStepOneSendClickListener(this));

			// Inizializzo quindi le bandierine
			flagViews.add(italianFlag);
			// Each flag added here also needs an entry in phrases and a branch in
			// setDefaultLanguage. Without one, selecting it would show no text or would fall back
			// to English.
			flagViews.add(englishFlag);
			flagViews.add(frenchFlag);
			flagViews.add(germanFlag);
			flagViews.add(spanishFlag);
			flagViews.add(chineseFlag);
			flagViews.add(japaneseFlag);
			flagViews.add(portugueseFlag);
			
			flagViews.add(kazakhFlag);
			flagViews.add(emiratiFlag);

			// Mi preparo le bandiere con un testo accodato
			// quello che sara' il testo che poi andro' a mostrare sotto ma
			// prima va tradotto nel corrispondente linguaggio
			this.phrases.put(italianFlag, getResources().getString(
					R.string.language_phrase_it));
			this.phrases.put(englishFlag, getResources().getString(
					R.string.language_phrase_En));
			this.phrases.put(frenchFlag, getResources().getString(
					R.string.language_phrase_Fr));
			this.phrases.put(germanFlag, getResources().getString(
					R.string.language_phrase_De));
			
			this.phrases.put(spanishFlag, getResources().getString(
					R.string.language_phrase_Es));
			this.phrases.put(chineseFlag, getResources().getString(
					R.string.language_phrase_Cn));
			this.phrases.put(japaneseFlag, getResources().getString(
					R.string.language_phrase_Jp));
			this.phrases.put(portugueseFlag, getResources().getString(
					R.string.language_phrase_Pt));
			
			this.phrases.put(kazakhFlag, getResources().getString(
					R.string.language_phrase_Kz));
			this.phrases.put(emiratiFlag, getResources().getString(
					R.string.language_phrase_Ae));
			
			for (ImageView flag : flagViews) {
				// Aggiungo l'ascoltatore a tutte le bandierine
				flag.setOnClickListener(new RegStepOneLanguageClickListener(
						this));

			}

			// De default supponiamo la lingua inglese
			selectedFlag = englishFlag;

			// Preparo la combo box
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_dropdown_item, countryCodes);
			// The adapter wraps countryCodes directly. Entries added below therefore show up once
			// notifyDataSetChanged runs.
			countrySpinner.setAdapter(adapter);
			TelephonyManager telephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Upper-cased to match the second field of the CountryCodes entries. An empty value,
			// as returned without a SIM, matches nothing and leaves the index at 0.
			String countryId = telephonyManager.getSimCountryIso().toUpperCase();

			String[] countryEntries = getResources().getStringArray(R.array.CountryCodes);

			// Entries have the form "prefix,ISO", for example "39,IT". Sorting the raw strings
			// orders prefixes as text, so "1" precedes "30" and "300" precedes "31".
			Arrays.sort(countryEntries);

			int i = 0;

			for (String entry : countryEntries) {
				// An entry without a comma throws ArrayIndexOutOfBoundsException when parts[1] is
				// read below.
				String[] parts = entry.split(",");

				countryCodes.add("+" + parts[0]);

				// When several entries share the SIM's country, the last one in sorted order wins.
				if (parts[1].trim().equals(countryId.trim())) {
					defaultCountryIndex = i;
				}

				i++;

			}

			// getPosition searches by text and returns the first equal entry. With duplicate
			// prefixes this can differ from defaultCountryIndex.
			int position = adapter.getPosition(""
					+ countryCodes.get(defaultCountryIndex));

			AppLogger.logD("RegStepOneFragment", ""
					+ countryCodes.get(defaultCountryIndex),
					RegisterActivity.class);

			countrySpinner.setSelection(position);

			adapter.notifyDataSetChanged();

			// Recupero il linguaggio di default calcolato dal framework android
			Locale currentLocale = getResources().getConfiguration().locale;

			// E ne fornisco la vista testuale e l'individuazione in
			// visualizzazione
			this.setDefaultLanguage(currentLocale);

			// Setto il titolo ... bleah
			getActivity().getActionBar().setTitle(
					getResources().getString(R.string.reg_step_one_title));

			return rootView;
		}

		/**
		 * Chooses the flag by substring match on the whole locale string, trying the branches in
		 * the order written, and the first match wins. For example "fr_FR" selects French, and
		 * "zh_CN" selects Chinese through its country part. Anything unmatched highlights English
		 * but still applies the locale it was given.
		 */
		public void setDefaultLanguage(Locale defaultLanguage) {
			String language = defaultLanguage.toString();

			// Vedo quale linguaggio ho
			// it: italiano
			if (language.toLowerCase().contains("it")) {
				this.selectLanguage(this.italianFlag, defaultLanguage);
			}
			// Altrimenti fr
			else if (language.toLowerCase().contains("fr")) {
				this.selectLanguage(this.frenchFlag, defaultLanguage);
			}
			// Altrimenti de
			else if (language.toLowerCase().contains("de")) {
				this.selectLanguage(this.germanFlag, defaultLanguage);
			}
			
			// Altrimenti es
			else if (language.toLowerCase().contains("es")) {
				this.selectLanguage(this.spanishFlag, defaultLanguage);
			}
			// Altrimenti cn
			else if (language.toLowerCase().contains("cn")) {
				this.selectLanguage(this.chineseFlag, defaultLanguage);
			}
			// Altrimenti jp
			else if (language.toLowerCase().contains("jp")) {
				this.selectLanguage(this.japaneseFlag, defaultLanguage);
			}
			// Altrimenti pt
			else if (language.toLowerCase().contains("pt")) {
				this.selectLanguage(this.portugueseFlag, defaultLanguage);
			}
			
			// Altrimenti kz (Kazakh)
			else if (language.toLowerCase().contains("kz")) {
				this.selectLanguage(this.kazakhFlag, defaultLanguage);
			}
			// Altrimenti ae (Arabi Emirates)
			else if (language.toLowerCase().contains("ae")) {
				this.selectLanguage(this.emiratiFlag, defaultLanguage);
			}
			
			
			// Altrimenti di default, ovvero l'inglese
			else {
				this.selectLanguage(this.englishFlag, defaultLanguage);
			}

		}

		/**
		 * The clicked flag's tag must be a String holding a language code. After the switch, the
		 * launch activity is restarted and this one finished, so every screen is rebuilt with the
		 * new resources.
		 */
		public void setLanguage(View v) {

			// Recupero il tag della bandiera in questione
			String language = (String) v.getTag();

			Locale locale = new Locale(language);

			// Imposto il linguaggio
			setDefaultLanguage(locale);
			PackageManager packageManager = getActivity().getPackageManager();
			Intent intent = packageManager
					.getLaunchIntentForPackage(getActivity().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();

		}

	}

	/**
	 * Second step: it shows the number from step one and waits for the PIN, either from the SMS
	 * broadcast or from the manual popup.
	 */
	public static class RegStepTwoFragment extends Fragment {

		EditText pinEditText;

		private AlertDialog pinDialog;

		private RegStepTwoSmsReceiver smsReceiver;
		/**
		 * The receiver is registered as soon as an instance is constructed, before any view
		 * exists. Every instance registers its own receiver for the same action and drops it in
		 * onDestroy.
		 */
		public RegStepTwoFragment() {
			// Registro il result receiver per quando arrivera' un pin
			smsReceiver = new RegStepTwoSmsReceiver(this);
			// Metto in ascolto il suddetto receiver derivato dal base
			// receiver
			BroadcastSender.getInstance().register(
					smsReceiver,
					"com.garrevex.newwhichapp.WHICHAPP_SMS_RECEIVED");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_register_two,
					container, false);
			// Reads the number that step one stored in the shared static tempUser.
			TextView numberTextView = (TextView) rootView
					.findViewById(R.id.textViewNumber);

			// Setto il numero di telefono inserito
			numberTextView.setText(tempUser.getNumber());

			// Setto il titolo ... and so on
			getActivity().getActionBar().setTitle(
					getResources().getString(R.string.reg_step_two_title));

			TextView noSmsMessageLink = (TextView) rootView
					.findViewById(R.id.textViewNoSmsReceivedMessage);

			// Gli imposto l'ascoltatore
			noSmsMessageLink.setOnClickListener(new RegStepTwoPinClickListener(
					this));

			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			BroadcastSender.getInstance().unregister(smsReceiver);
		}

		/**
		 * Questa popup serve quando non si riceve l'sms col pin all'arrivo, e' possibile imporlo manualmente
		 */
		public void showPinPopup() {

			// The dialog is built once and reused, so pinEditText keeps its previous text between
			// openings.
			if (pinDialog == null) {

				AlertDialog.Builder pinBuilder = new AlertDialog.Builder(
						getActivity());
				
				View pinPopup = getActivity().getLayoutInflater().inflate(
						R.layout.pin_popup, null);

				pinEditText = (EditText) pinPopup
						.findViewById(R.id.pinEditText);

				// Completo la costruzione del dialog
				pinBuilder.setView(pinPopup)
						.setPositiveButton("ok",new RegStepTwoPinConfirmListener(this))
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new RegStepTwoCancelClickListener(this));

				pinDialog = pinBuilder.create();
			}
			pinDialog.show();
		}
	}

	/**
	 * Second step of registration
	 * 
	 * Arriviamo qui subito dopo avere preso il valore del pin, compiamo un'altra
	 * transazione e avviamo il ProfileActivity per completare il profilo
	 * 
	 * @param smsData
	 */
	protected void saveSmsDataAndGoToStepThree(SmsData smsData) {

		// Popolo l'utente temporaneo
		tempUser.setPin(smsData.getPin());

		// Qui arrivo e parto con una network transaction
		String message = getResources().getString(
				R.string.register_step_two_dialog_message);
		// Task id 2 routes the answer to the step-two branch of feedBackNetworkMethod. Number, PIN
		// and saved language are passed in that order.
		ActivationStepSecondTask activationStepSecondTask = new ActivationStepSecondTask(
				this, 2, message);

		// Recupero il linguaggio da mandare al server
		String locale = AppPreferences.getInstance().getLoclale();

		// Avvio la transazione col server
		activationStepSecondTask.execute(tempUser.getNumber(),
				tempUser.getPin(), locale);

	}

	/**
	 * Shared by new and existing users. replace swaps out step one without adding to the back
	 * stack, so Back does not return to it.
	 */
	private void onStepOneResponse(RegOne regOne) {
		// Ricavo l'id utente dalla descrizione del json di response
		String userID = AppUtils.getIdFromDescritpion(regOne.getDescription());
		// setto l'id nell'utente temporaneo
		tempUser.setUserid(userID);

		// qui in entrambi i casi andiamo allo step 2
		getFragmentManager().beginTransaction()
				.replace(R.id.container, new RegStepTwoFragment()).commitAllowingStateLoss();
	}

}
