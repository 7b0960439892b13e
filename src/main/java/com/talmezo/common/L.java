/*
 * Stores one process-wide language code and looks up user-facing billing messages in that
 * language. setLanguage turns a full language name or a two-letter code into one of seven codes,
 * falling back to "en". getText then sends the key to a per-language method, which matches it
 * ignoring case. Because mLanguage is static and shared, a setLanguage call changes what every
 * later getText call returns. Unknown keys come back unchanged and are printed with a per-language
 * tag.
 */
package com.talmezo.common;

public class L {
	/**
	 * These fixed English messages do not go through getText, so they read the same whatever
	 * language is set.
	 */
	public static final String COULD_NOT_HANDLE = "Could not handle purchase response from server. Error: No purchase observer.";
	public static final String COULD_NOT_HANDLE_SHORTER = "Could not handle purchase response from server.";
	/**
	 * Starts as "en" so getText works before setLanguage is ever called; being static and
	 * unsynchronised, it is one value for the whole process.
	 */
	static String mLanguage = "en";
	public static String getLanguage()
	{
		return mLanguage;
	}
	/**
	 * Matching is exact and case-sensitive, so "French" or "fr-FR" fall through to the final else
	 * and become "en". prLanguage must be non-null, because equals is called on it after the
	 * assignment.
	 */
	public static void setLanguage(String prLanguage)
	{
		mLanguage = prLanguage;
		// Each branch accepts either the lowercase name or the two-letter code; for example
		// "deutsch" and "de" both end as "de".
		if(mLanguage.equals("french") || mLanguage.equals("fr"))
			mLanguage = "fr";
		else if(mLanguage.equals("spanish") || mLanguage.equals("es"))
			mLanguage = "es";
		else if(mLanguage.equals("english") || mLanguage.equals("en"))
			mLanguage = "en";
		else if(mLanguage.equals("deutsch") || mLanguage.equals("de"))
			mLanguage = "de";
		else if(mLanguage.equals("finnish") || mLanguage.equals("fi"))
			mLanguage = "fi";
		else if(mLanguage.equals("italian") || mLanguage.equals("it"))
			mLanguage = "it";
		else if(mLanguage.equals("portuguese") || mLanguage.equals("pt"))
			mLanguage = "pt";
		else
		{
			// Unsupported input is replaced by "en" rather than kept, so setLanguage never leaves
			// a code outside the seven. The rejected value is only printed to stdout.
			mLanguage = "en";
			System.out.println("got unsupported language in java: " + prLanguage);
		}
			
	}
	
	/**
	 * prTextName must be non-null, since every lookup calls equalsIgnoreCase on it. For example,
	 * after setLanguage("spanish"), getText("PurchaseFailedGoogle") returns the Spanish
	 * purchase-failed text. The final else is reached only if mLanguage holds a code setLanguage
	 * never produces, and then English is used.
	 */
	public static String getText(String prTextName)
	{
		if(mLanguage.equals("en"))
			return getTextEnglish(prTextName);
		else if(mLanguage.equals("fr"))
			return getTextFrench(prTextName);
		else if(mLanguage.equals("es"))
			return getTextSpanish(prTextName);
		else if(mLanguage.equals("de"))
			return getTextDeutsch(prTextName);
		else if(mLanguage.equals("fi"))
			return getTextFinnish(prTextName);
		else if(mLanguage.equals("it"))
			return getTextItalian(prTextName);
		else if(mLanguage.equals("pt"))
			return getTextPortuguese(prTextName);
		else
			return getTextEnglish(prTextName);
	}
	/**
	 * Every per-language method has the same five keys in the same order. A new key must be added
	 * to all seven, or the languages without it return the key itself.
	 */
	private static String getTextSpanish(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Error al conectarse a Google Play.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			// The plain purchase and restore keys end in an error label and space so the caller
			// can append detail. The "noerror" key is the same sentence without that label.
			textString = "Error al solicitar la compra. Error: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "Error al solicitar la compra.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Error al solicitar restaurar las transacciones. Error: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			textString = "Lo sentimos, su dispositivo o país no admite actualmente la facturación desde la aplicación.";
		}
		else
		{
			// An unknown key is returned as-is, so the caller still gets a non-null string to
			// show; the miss is printed with the SP tag.
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT SP: " + prTextName);
		}
		return textString;
	}
	
	/**
	 * French table, with the same keys and fallback; misses are printed with the FR tag.
	 */
	private static String getTextFrench(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Echec de la connexion à Google Play.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			textString = "La demande d'achat a échoué. Erreur: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "La demande d'achat a échoué.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Restaurer la demande de transaction a échoué.  Error: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			// The embedded line breaks split the message over four lines; each language's version
			// of this key does the same.
			textString = "Désolé, votre appareil\nou votre pays, actuellement\nne supporte pas\nla facturation depuis l'application.";
		}
		else
		{
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT FR: " + prTextName);
		}
		return textString;
	}

	/**
	 * English table, also used by getText when mLanguage matches no known code.
	 */
	private static String getTextEnglish(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Failed to connect to Google Play.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			textString = "Purchase request failed. Error: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "Purchase request failed.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Restore transactions request failed. Error: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			textString = "Sorry, your device\nor country does\nnot currently support\nin-app billing.";
		}
		else
		{
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT EN: " + prTextName);
		}
		return textString;
	}
	
	/**
	 * German table; misses are printed with the DE tag.
	 */
	private static String getTextDeutsch(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Verbindung zu Google Play konnte nicht hergestellt werden.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			textString = "Kaufantrag fehlgeschlagen. Fehler: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "Kaufantrag fehlgeschlagen.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Wiederherstellung der Transaktionsanfrage fehlgeschlagen. Fehler: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			textString = "Sorry, für dein Gerät\noder dein Land werden\nderzeit keine\nIn-App-Rechnungsstellungen unterstützt.";
		}
		else
		{
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT DE: " + prTextName);
		}
		return textString;
	}
		
	/**
	 * Finnish table; misses are printed with the FI tag.
	 */
	private static String getTextFinnish(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Yhdistäminen Google Play kauppaan epäonnistui.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			textString = "Ostopyyntö epäonnistui. Virhe: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "Ostopyyntö epäonnistui.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Ostosten uudelleenhaku epäonnistui. Virhe: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			textString = "Pahoittelut, mutta laitteesi\ntai maasi ei\ntällä hetkellä tue\npelin sisäisiä ostoja.";
		}
		else
		{
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT FI: " + prTextName);
		}
		return textString;
	}
	
	/**
	 * Italian table; misses are printed with the IT tag.
	 */
	private static String getTextItalian(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Impossibile connettersi a Google Play.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			textString = "Richiesta di acquisto non riuscita. Errore: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "Richiesta di acquisto non riuscita.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Richiesta di ripristino transazioni non riuscita. Errore: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			textString = "Siamo spiacenti, il dispositivo \n o il paese \nnon supporta al momento \nla fatturazione in app.";
		}
		else
		{
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT IT: " + prTextName);
		}
		return textString;
	}
	
	/**
	 * Portuguese table; misses are printed with the PT tag.
	 */
	private static String getTextPortuguese(String prTextName) {
		String textString = "";
		
		if(prTextName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			textString = "Falha ao conectar ao Google Play.";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgoogle"))
		{
			textString = "Pedido de compra falhou. Erro: ";
		}
		else if(prTextName.equalsIgnoreCase("purchasefailedgooglenoerror"))
		{
			textString = "Pedido de compra falhou.";
		}
		else if(prTextName.equalsIgnoreCase("restorefailedgoogle"))
		{
			textString = "Pedido para restaurar transações falhou. Erro: ";
		}
		else if(prTextName.equalsIgnoreCase("inappnotsupported"))
		{
			textString = "Desculpe, seu dispositivo\nou país\nnão tem suporte\na In-App Billing.";
		}
		else
		{
			textString = prTextName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT PT: " + prTextName);
		}
		return textString;
	}
	
	
	
}
