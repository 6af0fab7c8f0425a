/*
 * Holds the shared names used to query the email content provider: authorities and base URIs, URI
 * path patterns, column names grouped by table, projections with matching column-position
 * constants, sentinel ids and message flag bits. Nothing here holds state; the class is abstract
 * with a protected constructor, so only subclasses or static references use it. A projection array
 * and its position constants must be edited together, because a reader fetches a column by index
 * constant rather than by name.
 */
package com.amazon.pinochle.deviceagent.producers.datasource;

import android.net.Uri;

/**
 * Constants describing the email content provider: authorities, URIs, projections and columns.
 */
public abstract class BaseEmailContent {

    /**
     * Query parameter key written by uriWithLimit.
     */
    public static final String PARAMETER_LIMIT = "limit";
    public static final String AUTHORITY = "com.android.email.provider";
    /**
     * Separate authority from which LOCAL_CHANGE_URI is built.
     */
    public static final String LOCAL_AUTHORITY = "com.android.email.provider.local";
    /**
     * Standard Android row id column name, which cursor adapters expect; each projection here
     * starts with it.
     */
    public static final String RECORD_ID = "_id";
    public static final String NOTIFIER_AUTHORITY = "com.android.email.notifier";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri LOCAL_CHANGE_URI = Uri.parse("content://" + LOCAL_AUTHORITY);
    public static final Uri CONTENT_NOTIFIER_URI = Uri.parse("content://" + NOTIFIER_AUTHORITY);

    public static final String PROVIDER_PERMISSION = "com.android.email.permission.ACCESS_PROVIDER";

    /** Separator for columns that store a comma separated list of values. */
    public static final String SEPARATOR_CACT = ",";

    public static Uri uriWithLimit(Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter(PARAMETER_LIMIT, Integer.toString(limit)).build();
    }

    /**
     * With the class abstract, only subclass constructors reach this.
     */
    protected BaseEmailContent() {}

    /**
     * Relative paths appended to a base URI; a trailing "/#" is the UriMatcher wildcard for one
     * numeric segment, so WIDGET_MESSAGE_VIEW_ID matches "message/view/42".
     */
    public interface UriPaths {
        public static final String WIDGET_MESSAGE_VIEW = "message/view";
        public static final String WIDGET_MESSAGE_VIEW_COMBINED = "message/combined_view";
        public static final String MESSAGE_VIEW_VIP = "message/vip_view";
        /**
         * Built from WIDGET_MESSAGE_VIEW so both stay in step if the base path changes.
         */
        public static final String WIDGET_MESSAGE_VIEW_ID = WIDGET_MESSAGE_VIEW + "/#";
        public static final String WIDGET_DELETE_MESSAGE = "widget/delete/message";
        public static final String WIDGET_DELETE_CONVERSATION = "widget/delete/conversation";
        public static final String CONVERSATION_VIEW = "conversation/view";
        public static final String CONVERSATION_VIEW_VIP = "conversation/vip_view";
        public static final String CONVERSATION_VIEW_COMBINED = "conversation/combined_view";
        public static final String CONVERSATION_VIEW_ID = CONVERSATION_VIEW + "/#";
        public static final String WIDGET_INBOX_LIST = "widget/inbox_list";
    }

    /**
     * Column names of the widget inbox list; FOLDER_ID reuses the row id name, so the folder id is
     * read from the row's _id.
     */
    public interface WidgetInboxColumns {
        public static final String FOLDER_ID = RECORD_ID;
        public static final String FOLDER_DISPLAY_NAME = "folder_display_name";
        public static final String ACCOUNT_ID = "account_id";
        public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";
        public static final String ACCOUNT_EMAIL_ADDRESS = "account_email_address";
        public static final String UNREAD_MESSAGE_COUNT = "unread_message_count";
        public static final String DETAIL_URI = "detail_uri";
        public static final String CONVERSATION_DETAIL_URI = "conversation_detail_uri";
        public static final String OPEN_INTENT = "open_intent";
    }

    /**
     * Interface fields are implicitly public static final, so the explicit modifiers here and in
     * the other interfaces change nothing.
     */
    public interface BaseAccount {
        /**
         * Sentinel for an unset account id; compare against this constant rather than against 0.
         */
        public static final long NO_ACCOUNT = -1;
        /**
         * Reserved ids that differ from each other and from NO_ACCOUNT, so plain equality tells
         * the three apart.
         */
        public static final long ACCOUNT_ID_COMBINED_VIEW = 0x1000000000000000L;
        public static final long ACCOUNT_ID_VIP_VIEW = 0x1000000000000001L;

        public static final Uri NOTIFIER_URI = Uri.parse(CONTENT_NOTIFIER_URI
                + "/account");

        public static final Uri WIDGET_NOTIFIER_URI = Uri.parse(CONTENT_NOTIFIER_URI
                + "/widget/account");

    }

    /**
     * Indexes into WIDGET_INBOX_PROJECTION, which lists ACCOUNT_EMAIL_ADDRESS last even though
     * WidgetInboxColumns declares it fifth; positions follow the array, so index 8 reads the email
     * address.
     */
    public interface WidgetInboxProjectionPositions {
        public static final int FOLDER_ID = 0;
        public static final int FOLDER_DISPLAY_NAME = 1;
        public static final int ACCOUNT_ID = 2;
        public static final int ACCOUNT_DISPLAY_NAME = 3;
        public static final int UNREAD_MESSAGE_COUNT = 4;
        public static final int DETAIL_URI = 5;
        public static final int CONVERSATION_DETAIL_URI = 6;
        public static final int OPEN_INTENT = 7;
        public static final int ACCOUNT_EMAIL_ADDRESS = 8;
    }

    /**
     * Order must match WidgetInboxProjectionPositions; swapping two entries makes a cursor
     * silently read the wrong column.
     */
    public static final String[] WIDGET_INBOX_PROJECTION = {
        WidgetInboxColumns.FOLDER_ID,
        WidgetInboxColumns.FOLDER_DISPLAY_NAME,
        WidgetInboxColumns.ACCOUNT_ID,
        WidgetInboxColumns.ACCOUNT_DISPLAY_NAME,
        WidgetInboxColumns.UNREAD_MESSAGE_COUNT,
        WidgetInboxColumns.DETAIL_URI,
        WidgetInboxColumns.CONVERSATION_DETAIL_URI,
        WidgetInboxColumns.OPEN_INTENT,
        WidgetInboxColumns.ACCOUNT_EMAIL_ADDRESS
    };

    /**
     * Mailbox sentinel; -1 marks an unset mailbox id.
     */
    public interface BaseMailbox {
        /**
         * "No mailbox" - used for undefined Mailbox Ids
         */
        public static final long NO_MAILBOX = -1;
    }

    /**
     * Message constants: sentinels, read states, column indexes into MESSAGE_PROJECTION and bit
     * flags for the flags column.
     */
    public interface BaseMessage {

        /**
         * "No message" value used for undefined message Id
         */
        public static final long NO_MESSAGE = -1;

        /**
         * Values stored in the flagRead column.
         */
        public static final int UNREAD = 0;
        public static final int READ = 1;

        public static final int FLAG_SYNC_ADAPTER_MASK = 130560;
        public static final int FLAG_SYNC_ADAPTER_SHIFT = 9;

        /**
         * One index per MESSAGE_PROJECTION entry, 0 through 17, in array order.
         */
        public static final int MESSAGE_COLUMN_ID = 0;
        public static final int MESSAGE_COLUMN_MAILBOX_KEY = 1;
        public static final int MESSAGE_COLUMN_ACCOUNT_KEY = 2;
        public static final int MESSAGE_COLUMN_DISPLAY_NAME = 3;
        public static final int MESSAGE_COLUMN_SUBJECT = 4;
        /**
         * Index 5 holds SyncColumns.SERVER_TIMESTAMP, so the message date is the sync server
         * timestamp rather than MessageColumns.TIMESTAMP.
         */
        public static final int MESSAGE_COLUMN_DATE = 5;
        public static final int MESSAGE_COLUMN_READ = 6;
        public static final int MESSAGE_COLUMN_FAVORITE = 7;
        public static final int MESSAGE_COLUMN_ATTACHMENTS = 8;
        public static final int MESSAGE_COLUMN_FLAGS = 9;
        public static final int MESSAGE_COLUMN_SNIPPET = 10;
        public static final int MESSAGE_COLUMN_PRIORITY = 11;

        public static final int MESSAGE_COLUMN_SERVER_ID = 12;
        public static final int MESSAGE_COLUMN_TO_LIST = 13;
        public static final int MESSAGE_COLUMN_CC_LIST = 14;

        public static final int MESSAGE_COLUMN_CONVERSATION_HASH = 15;

        public static final int MESSAGE_COLUMN_FROM_LIST = 16;
        public static final int MESSAGE_COLUMN_SENDER_EMAIL = 17;

        /**
         * ORDER BY clause on the same syncServerTimeStamp column read at MESSAGE_COLUMN_DATE,
         * newest rows first.
         */
        public static final String SORT_BY_DATE_RECEIVED_DESC = "syncServerTimeStamp DESC";

        /**
         * Swipe to delete timer, in milliseconds
         */
        public static final long SWIPE_TO_DELETE_TIMER = 10 * 1000L;

        /**
         * These fields carry no modifiers but are still public static final constants. The
         * incoming invite flag is 4 and cancel is 8, so the incoming mask is 12.
         */
        int FLAG_INCOMING_MEETING_INVITE = 1 << 2;
        int FLAG_INCOMING_MEETING_CANCEL = 1 << 3;
        int FLAG_INCOMING_MEETING_MASK = (FLAG_INCOMING_MEETING_INVITE | FLAG_INCOMING_MEETING_CANCEL);

        /**
         * Outgoing flags take bits 4 to 10, values 16 through 1024.
         */
        int FLAG_OUTGOING_MEETING_INVITE = 1 << 4;
        int FLAG_OUTGOING_MEETING_CANCEL = 1 << 5;
        int FLAG_OUTGOING_MEETING_ACCEPT = 1 << 6;
        int FLAG_OUTGOING_MEETING_DECLINE = 1 << 7;
        int FLAG_OUTGOING_MEETING_TENTATIVE = 1 << 8;
        int FLAG_OUTGOING_MEETING_FORWARD = 1 << 9;
        /**
         * APPOINTMENT_FORWARD (1024) is left out of both outgoing masks below: the meeting mask is
         * 16+32+64+128+256+512 = 1008 and the request mask 16+32+512 = 560.
         */
        int FLAG_OUTGOING_APPOINTMENT_FORWARD = 1 << 10;

        /**
         * Mask of the outgoing meeting flags
         */
        int FLAG_OUTGOING_MEETING_MASK = (FLAG_OUTGOING_MEETING_INVITE | FLAG_OUTGOING_MEETING_CANCEL
                | FLAG_OUTGOING_MEETING_ACCEPT | FLAG_OUTGOING_MEETING_DECLINE
                | FLAG_OUTGOING_MEETING_TENTATIVE | FLAG_OUTGOING_MEETING_FORWARD);

        /**
         * Mask of the outgoing meeting request flags
         */
        int FLAG_OUTGOING_MEETING_REQUEST_MASK = (FLAG_OUTGOING_MEETING_INVITE | FLAG_OUTGOING_MEETING_CANCEL
                | FLAG_OUTGOING_MEETING_FORWARD);


        /**
         * Message reply/forward flags
         */
        int FLAG_TYPE_ORIGINAL = 0;
        /**
         * Reply type values share the low two bits, so flags & FLAG_TYPE_MASK yields 0 original, 1
         * reply or 2 forward; compare the result by equality, since FORWARD and REPLY are not
         * independent bits.
         */
        int FLAG_TYPE_REPLY = 1;
        int FLAG_TYPE_FORWARD = 2;
        /**
         * Covers bits 0 and 1, below the meeting flags that start at bit 2.
         */
        int FLAG_TYPE_MASK = 3;

        /**
         * Reply state bits 17, 18 and 19, values 131072, 262144 and 524288, each tested on its own
         * with &.
         */
        int FLAG_NOT_INCLUDE_QUOTED_TEXT = 1 << 17;
        int FLAG_REPLIED_TO = 1 << 18;
        int FLAG_FORWARDED = 1 << 19;

        /**
         * Single-bit flags from bit 21 (2097152) up to bit 24 (16777216).
         */
        int FLAG_WAN_WARN_LIMIT = 1 << 21;

        int FLAG_TYPE_RESPONSE_INLINE = 1 << 22;

        int FLAG_TYPE_CONVERSATION_EXCLUDED = 1 << 23;

        int FLAG_SEND_FAILED = 1 << 24;

        public static final Uri NOTIFIER_URI = Uri.parse(CONTENT_NOTIFIER_URI + "/message");

        /**
         * Eighteen columns whose order is fixed by the MESSAGE_COLUMN_* indexes; inserting an
         * entry shifts every later index.
         */
        public static final String[] MESSAGE_PROJECTION = new String[] {
                RECORD_ID, MessageColumns.MAILBOX_KEY, MessageColumns.ACCOUNT_KEY,
                MessageColumns.DISPLAY_NAME, MessageColumns.SUBJECT, SyncColumns.SERVER_TIMESTAMP,
                MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE, MessageColumns.FLAG_ATTACHMENT,
                MessageColumns.FLAGS, MessageColumns.SNIPPET, MessageColumns.PRIORITY,
                SyncColumns.SERVER_ID, MessageColumns.TO_LIST, MessageColumns.CC_LIST,
                MessageColumns.CONVERSATION_HASH, MessageColumns.FROM_LIST, MessageColumns.SENDER_EMAIL
        };
    }

    /**
     * Column names of the message table; ID repeats RECORD_ID's value.
     */
    public interface MessageColumns {
        public static final String ID = "_id";
        public static final String MAILBOX_KEY = "mailboxKey";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String FROM_LIST = "fromList";
        public static final String SENDER_EMAIL = "senderEmail";

        public static final String CONVERSATION_HASH = "conversationHash";

        public static final String TO_LIST = "toList";
        public static final String CC_LIST = "ccList";
        public static final String BCC_LIST = "bccList";
        public static final String REPLY_TO_LIST = "replyToList";

        public static final String SUBJECT = "subject";
        public static final String DISPLAY_NAME = "displayName";
        public static final String FLAG_ATTACHMENT = "flagAttachment";

        public static final String FLAGS = "flags";
        public static final String FLAG_READ = "flagRead";
        public static final String FLAG_FAVORITE = "flagFavorite";
        public static final String FLAG_LOADED = "flagLoaded";
        public static final String PRIORITY = "priority";

        public static final String MEETING_INFO = "meetingInfo";
        /**
         * Distinct from SyncColumns.SERVER_TIMESTAMP, which is the column the message projection
         * and sort use for the date.
         */
        public static final String TIMESTAMP = "timeStamp";
        public static final String MESSAGE_ID = "messageId";

        public static final String SNIPPET = "snippet";
        public static final String PROTOCOL_SEARCH_INFO = "protocolSearchInfo";

        public static final String CLIENT_ID = "clientId";

        public static final String LABELS = "labels";
        public static final String SYNC_DATA = "syncData";
        public static final String MESSAGE_SIGNATURE = "signature";

        public static final String METRICS = "metrics";

        public static final String QUOTED_TEXT_INDEX = "quotedTextIndex";
    }

    /**
     * Sync column names, reused by the message and conversation projections.
     */
    public interface SyncColumns {
        public static final String ID = "_id";
        public static final String SERVER_ID = "syncServerId";
        public static final String SERVER_TIMESTAMP = "syncServerTimeStamp";
        public static final String UPDATE_REF_COUNT = "syncServerTimeStamp";
    }

    /**
     * Conversation sentinel, separator, and the view projection with its column indexes.
     */
    public interface BaseConversation {
        /**
         * "No conversation" value used for undefined Conversation Id
         */
        public static final long NO_CONVERSATION = -1;

        /**
         * Same value as the outer SEPARATOR_CACT; inside this interface and its implementers the
         * simple name resolves to this one.
         */
        String SEPARATOR_CACT = ",";

        /**
         * Twenty-four columns matched one to one by the VIEW_* indexes below;
         * ConversationColumns.TIMESTAMP here resolves to syncServerTimeStamp.
         */
        String[] VIEW_PROJECTION = new String[] {
                RECORD_ID,
                ConversationColumns.ACCOUNT_KEY,
                ConversationColumns.MAILBOX_KEY,
                ConversationColumns.MESSAGE_ID,
                ConversationColumns.TIMESTAMP,
                ConversationColumns.SUBJECT,
                ConversationColumns.DISPLAY_NAME,
                ConversationColumns.SNIPPET,
                ConversationColumns.TO_LIST,
                ConversationColumns.FLAGS,
                ConversationColumns.FLAG_READ,
                ConversationColumns.FLAG_FAVORITE,
                ConversationColumns.FLAG_ATTACHMENT,
                ConversationColumns.PRIORITY,
                ConversationColumns.MESSAGE_COUNT,
                ConversationColumns.READ_COUNT,
                ConversationColumns.CONVERSATION_HASH,
                ConversationColumns.LABELS,
                SyncColumns.SERVER_ID,
                ConversationColumns.SENDER_EMAIL,
                ConversationColumns.FROM_LIST,
                ConversationColumns.CONVERSATION_SENDER_LIST,
                ConversationColumns.CONVERSATION_SENDER_READ_LIST,
                ConversationColumns.CONVERSATION_SENDER_TIMESTAMP
        };

        // Column positions in VIEW_PROJECTION
        int VIEW_ID_COLUMN = 0;
        /**
         * Indexes continue in VIEW_PROJECTION order from 1 up to 23; editing one side requires
         * editing the other.
         */
        int VIEW_ACCOUNT_ID_COLUMN = 1;
        int VIEW_MAILBOX_ID_COLUMN = 2;
        int VIEW_MESSAGE_ID_COLUMN = 3;
        int VIEW_TIMESTAMP_COLUMN = 4;
        int VIEW_SUBJECT_COLUMN = 5;
        int VIEW_DISPLAY_NAME_COLUMN = 6;
        int VIEW_SNIPPET_COLUMN = 7;
        int VIEW_TO_LIST_COLUMN = 8;
        int VIEW_FLAGS_COLUMN = 9;
        int VIEW_FLAG_READ_COLUMN = 10;
        int VIEW_FLAG_FAVORITE_COLUMN = 11;
        int VIEW_FLAG_ATTACHMENT_COLUMN = 12;
        int VIEW_PRIORITY_COLUMN = 13;
        int VIEW_MESSAGE_COUNT_COLUMN = 14;
        int VIEW_READ_COUNT_COLUMN = 15;
        int VIEW_CONVERSATION_HASH_COLUMN = 16;
        int VIEW_LABELS_COLUMN = 17;
        /**
         * Index 18 is the sync server id, taken from SyncColumns rather than ConversationColumns.
         */
        int VIEW_SERVER_ID_COLUMN = 18;
        int VIEW_SENDER_EMAIL_COLUMN = 19;
        int VIEW_FROM_LIST_COLUMN = 20;
        int VIEW_COLUMN_SENDER_LIST = 21;
        int VIEW_COLUMN_SENDER_READ_LIST = 22;
        int VIEW_COLUMN_SENDER_TIMESTAMP = 23;
    }

    /**
     * Column names of the account table.
     */
    public interface AccountColumns {
        public static final String ID = "_id";
        public static final String DISPLAY_NAME = "displayName";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String SYNC_KEY = "syncKey";
        public static final String SYNC_LOOKBACK = "syncLookback";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";
        public static final String HOST_AUTH_KEY_SEND = "hostAuthKeySend";
        public static final String FLAGS = "flags";
        @Deprecated
        public static final String SECURITY_FLAGS = "securityFlags";
        public static final String SECURITY_SYNC_KEY = "securitySyncKey";
        public static final String SIGNATURE = "signature";
        public static final String POLICY_KEY = "policyKey";

        public static final String SENDER_NAME = "senderName";
        public static final String RINGTONE_URI = "ringtoneUri";
        public static final String PROTOCOL_VERSION = "protocolVersion";
        public static final String NEW_MESSAGE_COUNT = "newMessageCount";

        public static final String NOTIFIED_MESSAGE_COUNT = "notifiedMessageCount";
        public static final String NOTIFIED_MESSAGE_ID = "notifiedMessageId";

        public static final String EXCEPTION_TYPE = "exceptionType";
        /*
         * Whether the account is the default or not
         */
        public static final String IS_DEFAULT = "isDefault";
        public static final String SERVICE_TYPE = "serviceType";
        @Deprecated
        public static final String COMPATIBILITY_UUID = "compatibilityUuid";
    }

    /**
     * CONTENT_URI here is a column name string, not a Uri, and inside this interface it hides the
     * outer CONTENT_URI constant.
     */
    public static interface AttachmentColumns {
        public static final String ID = "_id";
        public static final String MESSAGE_KEY = "messageKey";
        public static final String FILENAME = "fileName";
        public static final String MIME_TYPE = "mimeType";
        public static final String SIZE = "size";
        public static final String CONTENT_ID = "contentId";
        public static final String CONTENT_URI = "contentUri";
        public static final String ACCOUNT_KEY = "accountKey";

        public static final String CONTENT_BYTES = "content_bytes";

        public static final String LOCATION = "location";
        public static final String ENCODING = "encoding";
        public static final String CONTENT = "content";

        public static final String FLAGS = "flags";

    }

    /**
     * Column names of the body table.
     */
    public static interface BodyColumns {
        public static final String ID = "_id";
        public static final String MESSAGE_KEY = "messageKey";
        public static final String HTML_CONTENT = "htmlContent";
        public static final String TEXT_CONTENT = "textContent";
        public static final String HTML_REPLY = "htmlReply";
        public static final String TEXT_REPLY = "textReply";
        public static final String SOURCE_MESSAGE_KEY = "sourceMessageKey";

        public static final String INTRO_TEXT = "introText";
    }

    /**
     * TIMESTAMP maps to "syncServerTimeStamp" and MESSAGE_COUNT to "count", so queries must use
     * these constants rather than the field names.
     */
    public static interface ConversationColumns {
        public static final String ID = RECORD_ID;
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String MAILBOX_KEY = "mailboxKey";
        public static final String MESSAGE_ID = "messageId";
        public static final String SUBJECT = "subject";
        public static final String MESSAGE_COUNT = "count";
        public static final String READ_COUNT = "readCount";
        public static final String DISPLAY_NAME = "displayName";
        public static final String SNIPPET = "snippet";
        public static final String TO_LIST = "toList";
        public static final String TIMESTAMP = "syncServerTimeStamp";

        public static final String FLAGS = "flags";
        public static final String FLAG_READ = "flagRead";
        public static final String FLAG_FAVORITE = "flagFavorite";
        public static final String FLAG_ATTACHMENT = "flagAttachment";
        public static final String PRIORITY = "priority";

        public static final String LABELS = "labels";

        public static final String CONVERSATION_HASH = "conversationHash";

        public static final String SENDER_EMAIL = "senderEmail";

        public static final String FROM_LIST = "fromList";
        public static final String HAS_VIP = "hasVip";

        /**
         * The sender group columns are stored as groupFrom, groupFlag and groupTimestamp, names
         * unlike their constants.
         */
        public static final String CONVERSATION_SENDER_LIST = "groupFrom";

        public static final String CONVERSATION_SENDER_READ_LIST = "groupFlag";
        public static final String CONVERSATION_SENDER_TIMESTAMP = "groupTimestamp";

        public static final String CONVERSATION_ATTACHMENT = "attachment";
        public static final String CONVERSATION_READ = "read";
        public static final String CONVERSATION_FAVORITE = "favorite";
        public static final String CONVERSATION_PRIORITY = "conv_priority";
    }

    /**
     * TEXT is stored under the column name "quickResponse".
     */
    public static interface QuickResponseColumns {
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String TEXT = "quickResponse";
    }

    /**
     * Column names of the policy table.
     */
    public static interface PolicyColumns {
        public static final String ID = "_id";
        public static final String PASSWORD_MODE = "passwordMode";
        public static final String PASSWORD_MIN_LENGTH = "passwordMinLength";
        public static final String PASSWORD_EXPIRATION_DAYS = "passwordExpirationDays";
        public static final String PASSWORD_HISTORY = "passwordHistory";
        public static final String PASSWORD_COMPLEX_CHARS = "passwordComplexChars";
        public static final String PASSWORD_MAX_FAILS = "passwordMaxFails";
        public static final String MAX_SCREEN_LOCK_TIME = "maxScreenLockTime";
        public static final String REQUIRE_REMOTE_WIPE = "requireRemoteWipe";
        public static final String REQUIRE_ENCRYPTION = "requireEncryption";
        public static final String REQUIRE_ENCRYPTION_EXTERNAL = "requireEncryptionExternal";
        public static final String REQUIRE_MANUAL_SYNC_WHEN_ROAMING = "requireManualSyncRoaming";
        public static final String DONT_ALLOW_CAMERA = "dontAllowCamera";
        public static final String DONT_ALLOW_ATTACHMENTS = "dontAllowAttachments";
        public static final String DONT_ALLOW_HTML = "dontAllowHtml";
        public static final String MAX_ATTACHMENT_SIZE = "maxAttachmentSize";
        public static final String MAX_TEXT_TRUNCATION_SIZE = "maxTextTruncationSize";
        public static final String MAX_HTML_TRUNCATION_SIZE = "maxHTMLTruncationSize";
        public static final String MAX_EMAIL_LOOKBACK = "maxEmailLookback";
        public static final String MAX_CALENDAR_LOOKBACK = "maxCalendarLookback";
        public static final String PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";
        public static final String ALLOW_SIMPLE_DEVICE_PASSWORD = "allowSimpleDevicePassword";
    }

    /**
     * Column names of the mailbox table.
     */
    public static interface MailboxColumns {
        public static final String ID = "_id";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String DISPLAY_NAME = "displayName";
        public static final String SERVER_ID = "serverId";
        public static final String PARENT_SERVER_ID = "parentServerId";
        public static final String PARENT_KEY = "parentKey";
        public static final String MESSAGE_COUNT = "messageCount";
        public static final String UNREAD_COUNT = "unreadCount";

        public static final String TYPE = "type";
        public static final String DELIMITER = "delimiter";
        public static final String SYNC_KEY = "syncKey";
        public static final String SYNC_LOOKBACK = "syncLookback";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String SYNC_TIME = "syncTime";
        public static final String VISIBLE_LIMIT = "visibleLimit";
        public static final String SYNC_STATUS = "syncStatus";

        public static final String FLAGS = "flags";

        public static final String LAST_TOUCHED_TIME = "lastTouchedTime";
        public static final String LAST_SEEN_MESSAGE_KEY = "lastSeenMessageKey";
        public static final String FLAG_VISIBLE = "flagVisible";
    }

}
