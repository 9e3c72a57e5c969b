/*
 * Holds every backend address the app calls as string constants, each formed once, at class
 * initialization, by appending a path to BASE_URL or, for the campaign endpoint, to a host read
 * from its own system property. The values are static final and System.getProperty is read only
 * then, so a property must be set before anything first touches API_URL; setting it later has no
 * effect. Callers append any id themselves, as EntitiesCustomList does with EDIT_CARD plus the
 * card id.
 */
package com.solbenix.utilities.constants;

public class API_URL {

    /**
     * Every endpoint below is built by concatenation onto this value, so it must keep its trailing
     * slash; without it "users/cards" would be glued straight onto the host name. The setting
     * (system property) syberapp.base_url overrides the default host, e.g. to point a run or test
     * at a backend on loopback.
     */
    public static final String BASE_URL = System.getProperty("syberapp.base_url", "https://app.example/");

    //Card Management
    public static final String ADD_CARD 			= BASE_URL + "users/cards";
    /**
     * Ends with a slash because the caller appends the card id, e.g. "users/cards/" + 42 gives
     * "users/cards/42"; EntitiesCustomList sends this with HTTP PUT.
     */
    public static final String EDIT_CARD 			= BASE_URL + "users/cards/";
    /**
     * Same string as EDIT_CARD, so only the HTTP method the caller sends tells a delete from an
     * edit.
     */
    public static final String DELETE_CARD 			= BASE_URL + "users/cards/";

    //Mobile Management
    public static final String ADD_PHONE 			= BASE_URL + "users/mobiles";
    /**
     * Edit and delete share this path, as do the wallet, meter and beneficiary pairs below; the
     * trailing slash takes the record id, and only the HTTP method sent can tell the two apart.
     */
    public static final String EDIT_PHONE 			= BASE_URL + "users/mobiles/";
    public static final String DELETE_PHONE 		= BASE_URL + "users/mobiles/";

    //Phone Wallet Management
    public static final String ADD_PHONE_WALLET 	= BASE_URL + "users/wallets";
    public static final String EDIT_PHONE_WALLET 	= BASE_URL + "users/wallets/";
    public static final String DELETE_PHONE_WALLET 	= BASE_URL + "users/wallets/";

    //Meter Management
    public static final String ADD_METER 			= BASE_URL + "users/meters";
    public static final String EDIT_METER 			= BASE_URL + "users/meters/";
    public static final String DELETE_METER 		= BASE_URL + "users/meters/";

    //Beneficiary Card Management
    public static final String ADD_BENEFICIARY_CARD 	= BASE_URL + "users/beneficiaries";
    public static final String EDIT_BENEFICIARY_CARD 	= BASE_URL + "users/beneficiaries/";
    public static final String DELETE_BENEFICIARY_CARD 	= BASE_URL + "users/beneficiaries/";

    public static final String LOGIN 				= BASE_URL + "api/login";
    public static final String LOGOUT 				= BASE_URL + "api/logout";
    public static final String REGISTER 			= BASE_URL + "register";
    public static final String TOKEN 				= BASE_URL + "register/verify_phone";
    public static final String RESND_TOKEN 			= BASE_URL + "register/resend_phone_token";

    public static final String PAYMENT 				= BASE_URL + "payment";
    public static final String CARDTRANSFER 		= BASE_URL + "cardTransfer";
    public static final String MP_PAYMENT 			= BASE_URL + "mPayment";
    public static final String VOUCHER 				= BASE_URL + "generateVoucher";
    public static final String MERCHANTOFFERS 		= BASE_URL + "QOffers";
    public static final String MORE_NOTIFICATION 	= BASE_URL + "notification/more/";
    public static final String TRANSACTIONHISTORY 	= BASE_URL + "transactions";
    public static final String MINITRANSACTION 		= BASE_URL + "mini_transactions";
    public static final String FORGETPASSWORD 		= BASE_URL + "forgot_password";
    public static final String RESETPASSWORD 		= BASE_URL + "reset_password";
    public static final String UPDATE_NOTIFICATION 	= BASE_URL + "notification/update";
    public static final String GET_NOTIFICATION_COUNT = BASE_URL + "notification/count";
    /**
     * update_profile/, change_password/, update_email/, comment/ and QPayment/ end with a slash
     * and so expect a segment appended by the caller, while changeIPIN and the others here do not.
     */
    public static final String UPDATEPROFILE 		= BASE_URL + "update_profile/";
    public static final String CHANGE_PASSWORD 		= BASE_URL + "change_password/";
    public static final String CHANGE_EMAIL 		= BASE_URL + "update_email/";
    public static final String CHANGE_IPIN 			= BASE_URL + "changeIPIN";
    public static final String USERCOMMENT 			= BASE_URL + "comment/";
    public static final String GET_ATM_LOCATIONS 	= BASE_URL + "getATMLocations";
    public static final String BALANCEINQUIRY 	    = BASE_URL + "balanceInquiry";
    public static final String QMERCHANT 			= BASE_URL + "QPayment/";
    public static final String MP_WALLET_2_WALLET_TRANSFER = BASE_URL + "p2pTransfer";
    public static final String INITIALIZATION_DATA 	= BASE_URL + "getInitializationData";

    public static final String BILLINQUIRY 			= BASE_URL + "billInquiry";

    /**
     * Same path as EDIT_CARD and DELETE_CARD; a fetch differs from them only by the HTTP method
     * used.
     */
    public static final String GET_CARDS 			= BASE_URL + "users/cards/";

    /**
     * Not built on BASE_URL, so syberapp.base_url leaves it unchanged; its trailing slash lets a
     * relative path be appended directly.
     */
    public static final String OFFERS_IMAGES_BASE_URL = "http://offers-test.example:8080/";

    public static final String GET_ALL_NOTIFICATIONS = BASE_URL + "notification/all";
    public static final String SYBERPAY_QCLICK_LASTTRANSACTION = BASE_URL + "getLastUserQClickSyberpayTrans/";

    public static final String GET_RECEIVED_REQUEST = BASE_URL + "transferRequest/received";
    public static final String GET_INITIATED_REQUEST = BASE_URL + "transferRequest/initiated";
    public static final String GET_ALL_REQUEST = BASE_URL + "transferRequest/all";
    public static final String DELETE_REQUEST = BASE_URL + "transferRequest/";
    public static final String CARD_REQUEST_MULTIPLE_TRANSFERS = BASE_URL + "multiTransferRequest";

    public static final String PSB_CREATE_REQUEST = BASE_URL + "psbTransferRequest";
    /**
     * Same string as PSB_CREATE_REQUEST; creating and listing differ only by the HTTP method the
     * caller uses.
     */
    public static final String GET_ALL_PSB_REQUEST = BASE_URL + "psbTransferRequest";
    public static final String DELETE_PSB_REQUEST = BASE_URL + "psbTransferRequest/";

    public static final String CAMPAIGN_QCLICK = BASE_URL + "campaignQRScan";

    public static final String GET_VIRTUAL_CARD_TOKEN = BASE_URL + "registrationRequest";
    public static final String ISSUE_VIRTUAL_CARD = BASE_URL + "registrationCompletion";
    public static final String CARDINFO             = BASE_URL +"customerInfo";

    public static final String GENERATE_IPIN = BASE_URL + "generateIPINRequest";
    public static final String GENERATE_IPIN_COMPLITION = BASE_URL + "generateIPINCompletion";
    public static final String COMPLETION_TRANSFER = BASE_URL + "transferCompletion";
    /**
     * DELETE_COMPLETION carries the trailing slash for an appended id, COMPLETION_TRANSFER does
     * not.
     */
    public static final String DELETE_COMPLETION = BASE_URL + "transferCompletion/";

    // Cases
    public static final String GET_CASES_LIST = BASE_URL + "cases/getCasesList";
    /**
     * Identical to GET_CASES_LIST, so both constants reach the same endpoint and any difference
     * comes from the method or parameters the caller adds.
     */
    public static final String GET_CASE_DETAILS = BASE_URL + "cases/getCasesList";

    /**
     * On a separate host, independent of BASE_URL. The setting (system property)
     * syberapp.campaign_url overrides that host; it must keep its trailing slash too.
     */
    public static final String GET_STAND_FOR_SUDAN_NUM_OF_DONATION = System.getProperty("syberapp.campaign_url", "https://campaign.example/") + "StandForSudan/getStandForSudanStatstics";


    /**
     * Like the other BASE_URL entries, this follows syberapp.base_url when that property is set
     * before class load.
     */
    public static final String GET_ALL_SYBER_CARDS = BASE_URL + "syberCards/getSummary";
}
