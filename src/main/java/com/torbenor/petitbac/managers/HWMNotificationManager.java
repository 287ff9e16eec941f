/*
 * Builds the notification text for the signed-in user and clears the notifications this app has
 * posted. getLocalizedMessage reads the current user's first name, and for one key also gender and
 * full name. It fills one HWMNotificationManagerLocalizedMessage holder with the same message in
 * seven languages. It then passes the holder to localizedMessageByCountry, which returns one
 * string for the requested language. A null key, an unknown key or no signed-in user yields an
 * empty string, and removeNotifications does nothing without a Context.
 */
package com.torbenor.petitbac.managers;

import android.app.NotificationManager;
import android.content.Context;

import com.torbenor.petitbac.enums.HWMLanguageIdentifier;
import com.torbenor.petitbac.models.HWMUser;

public class HWMNotificationManager {
    /**
     * Shared instance, created on the first getInstance call and then kept for the life of the
     * process.
     */
    private static HWMNotificationManager instance;

    /**
     * Creates the shared instance on first use and returns that same object on every later call.
     */
    public static HWMNotificationManager getInstance() {
        if (instance == null) {
            instance = new HWMNotificationManager();
        }
        return instance;
    }

    /**
     * Cancels every notification this app has posted, through the system NotificationManager. A
     * null Context, or a service lookup that returns null or some other type, leaves everything as
     * it was.
     */
    public void removeNotifications(Context context) {
        if (context == null) {
            return;
        }

        Object notifManagerObject = context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifManagerObject == null) {
            return;
        }

        if (notifManagerObject instanceof NotificationManager) {
            NotificationManager notifManager = (NotificationManager) notifManagerObject;
            notifManager.cancelAll();
        }
    }


    /**
     * Returns the notification text for key in the requested language, with the signed-in user
     * named as the sender. Only the keys "1", "2", "3", "5", "6" and "8" build a message; any
     * other key, such as "4" or "7", returns "". Example: key "2" with HWMLanguageNorsk and first
     * name "Sam" gives "Sam spilte akkurat. Det er din tur!".
     */
    public String getLocalizedMessage(String key, HWMLanguageIdentifier languageIdentifier) {
        // The sender is always the user signed in on this device, read here rather than passed in,
        // so the text names whoever sends the notification.
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        // Both checks run before any string is built, so the getString calls below are never made
        // on a null user.
        if ((key == null) || (currentUser == null)) {
            return "";
        }

        // Read once and reused by every branch; key "8" also reads "fullName" for its French and
        // English texts.
        String sourceFirstName = currentUser.getString("firstName");

        // Challenge notice.
        if (key.equals("1")) {
            HWMNotificationManagerLocalizedMessage lm = new HWMNotificationManagerLocalizedMessage();
            lm.frenchMessage = sourceFirstName + " te défie.";
            lm.englishMessage = sourceFirstName + " has challenged you.";
            lm.italianMessage = sourceFirstName + " ti ha sfidato.";
            lm.spanishMessage = sourceFirstName + " te ha retado.";
            lm.deutschMessage = sourceFirstName + " hat dich herausgefordert.";
            lm.serbianMessage = sourceFirstName + " te izazvao !";
            lm.norwegianMessage = sourceFirstName + " har utfordret deg.";
            return localizedMessageByCountry(languageIdentifier, lm);
        } else if (key.equals("2")) {
            HWMNotificationManagerLocalizedMessage lm = new HWMNotificationManagerLocalizedMessage();
            lm.frenchMessage = sourceFirstName + " a fini de jouer. A ton tour !";
            lm.englishMessage = sourceFirstName + " just played. It’s your turn!";
            lm.italianMessage = sourceFirstName + " ha appena giocato. È il tuo turno!";
            lm.spanishMessage = sourceFirstName + " acaba de jugar. !Es tu turno!";
            lm.deutschMessage = sourceFirstName + " hat gerade gespielt. Jetzt bist du dran!";
            lm.serbianMessage = sourceFirstName + " je igrao. Ti si na redu!";
            lm.norwegianMessage = sourceFirstName + " spilte akkurat. Det er din tur!";
            return localizedMessageByCountry(languageIdentifier, lm);
        } else if (key.equals("3")) {
            HWMNotificationManagerLocalizedMessage lm = new HWMNotificationManagerLocalizedMessage();
            lm.frenchMessage = "Ta partie contre " + sourceFirstName + " est terminée. Regarde si tu as gagné!";
            lm.englishMessage = "Your results against " + sourceFirstName + " are out!";
            lm.italianMessage = "Vieni a vedere il tuo punteggio contro " + sourceFirstName;
            lm.spanishMessage = "Tus resultados contra " + sourceFirstName + " están registrados!";
            lm.deutschMessage = "Die Ergebnisse gegen " + sourceFirstName + " sind raus!";
            lm.serbianMessage = "Vasi rezultati protiv " + sourceFirstName + " su van!";
            lm.norwegianMessage = "Dine resultater mot " + sourceFirstName + " er ute!";
            return localizedMessageByCountry(languageIdentifier, lm);
        } else if (key.equals("5")) {
            HWMNotificationManagerLocalizedMessage lm = new HWMNotificationManagerLocalizedMessage();
            lm.frenchMessage = sourceFirstName + " a abandonné";
            lm.englishMessage = sourceFirstName + " gave up";
            lm.italianMessage = sourceFirstName + " ha abbandonato";
            lm.spanishMessage = sourceFirstName + " abandonó";
            lm.deutschMessage = sourceFirstName + " hat aufgegeben";
            lm.serbianMessage = sourceFirstName + " je odustao";
            lm.norwegianMessage = sourceFirstName + " ga opp";
            return localizedMessageByCountry(languageIdentifier, lm);
        } else if (key.equals("6")) {
            HWMNotificationManagerLocalizedMessage lm = new HWMNotificationManagerLocalizedMessage();
            lm.frenchMessage = sourceFirstName + " te relance !";
            lm.englishMessage = sourceFirstName + " nudged you. Show " + sourceFirstName + " who’s the boss!";
            lm.italianMessage = sourceFirstName + " ti ha sfidato di nuovo. Fai vedere a " + sourceFirstName + " chi è il migliore!";
            lm.spanishMessage = sourceFirstName + " te ha dado un toque. !Enseñale a " + sourceFirstName + " quién es el jefe!";
            lm.deutschMessage = sourceFirstName + " hat dich angestupst. Zeig " + sourceFirstName + " wer der Boss ist!";
            lm.serbianMessage = sourceFirstName + " te izazvao ! Pokazimu ko je gazda !";
            lm.norwegianMessage = sourceFirstName + " poket deg. Vis " + sourceFirstName + " hvem som er sjefen!";
            return localizedMessageByCountry(languageIdentifier, lm);
        } else if (key.equals("8")) {
            String gender = currentUser.getString("gender");

            boolean female;
            // Only the exact value "female" selects the feminine forms. Null, any other value or a
            // different letter case all give the masculine forms.
            female = gender != null && gender.equals("female");

            String fromFrenchName = female ? "amie" : "ami";
            String fromItalianName = female ? "amica" : "amico";
            String fromSpanishName = female ? "amiga" : "amigo";
            String fromDeutschName = female ? "Deine Freundin" : "Dein Freund";

            String toFrenchName = female ? "la" : "le";
            String toEnglishName = female ? "her" : "him";
            String toItalianName = female ? "sfidarla" : "sfidarlo";
            String toDeutschName = female ? "sie" : "ihn";
            String toNorwegianName = female ? "henne" : "ham";

            HWMNotificationManagerLocalizedMessage lm = new HWMNotificationManagerLocalizedMessage();
            // French and English insert the stored "fullName", whereas the other five languages
            // use the first name.
            lm.frenchMessage = "Ton " + fromFrenchName + " " + currentUser.getString("fullName") + " vient de rejoindre Fight List 2 ! Viens " + toFrenchName + " défier !";
            lm.englishMessage = "Your friend " + currentUser.getString("fullName") + " just joined Fight List 2! Go challenge " + toEnglishName + "!";
            lm.italianMessage = (female ? "La tua " : "Il tuo ") + fromItalianName + " " + sourceFirstName + (female ? " si é unita" : " si é unito") + " a Fight List 2! Vieni a " + toItalianName + "!";
            lm.spanishMessage = "!Tu " + fromSpanishName + " " + sourceFirstName + " se acaba de unir a Fight List 2! !Inicia el reto!";
            lm.deutschMessage = fromDeutschName + " " + sourceFirstName + " ist gerade Fight List 2 ist beigetreten! Fordere " + toDeutschName + " heraus!";
            lm.serbianMessage = "Tvoj prijatelj " + sourceFirstName + " je stigao na Fight List 2-u ! Izazovi ga !";
            lm.norwegianMessage = "Din venn " + sourceFirstName + " har nå startet med Fight List 2! Kom og utfordre " + toNorwegianName + "!";
            return localizedMessageByCountry(languageIdentifier, lm);
        }

        return "";
    }

    /**
     * Holder for one message in each supported language. Every branch above sets all seven fields
     * before passing it on, and only localizedMessageByCountry reads them.
     */
    private class HWMNotificationManagerLocalizedMessage {
        private String frenchMessage;
        private String englishMessage;
        private String italianMessage;
        private String spanishMessage;
        private String deutschMessage;
        private String serbianMessage;
        private String norwegianMessage;
    }

    /**
     * Picks one of the seven strings by language. The four French variants share the French text,
     * the seven English variants share the English text, and the three Spanish variants share the
     * Spanish text. languageIdentifier must not be null, since switching on a null enum throws
     * NullPointerException.
     */
    private String localizedMessageByCountry(HWMLanguageIdentifier languageIdentifier, HWMNotificationManagerLocalizedMessage lm) {
        switch (languageIdentifier)
        {
            case HWMLanguageFrench:
            case HWMLanguageBelgian:
            case HWMLanguageSwiss:
            case HWMLanguageFrenchCanadian:
                return lm.frenchMessage;
            case HWMLanguageEnglish:
            case HWMLanguageBritishEnglish:
            case HWMLanguageAmericanEnglish:
            case HWMLanguageEnglishCanadian:
            case HWMLanguageAustralian:
            case HWMLanguageSingaporean:
            case HWMLanguageNewZealand:
                return lm.englishMessage;
            case HWMLanguageItalian:
                return lm.italianMessage;
            case HWMLanguageSpanish:
            case HWMLanguageEuropeanSpanish:
            case HWMLanguageAmericanSpanish:
                return lm.spanishMessage;
            case HWMLanguageDeutsch:
                return lm.deutschMessage;
            case HWMLanguageSrpski:
                return lm.serbianMessage;
            case HWMLanguageNorsk:
                return lm.norwegianMessage;
            // Any identifier not listed above, for example a language with no translation here,
            // gets the English text.
            default:
                return lm.englishMessage;
        }
    }
}
