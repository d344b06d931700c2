@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.device

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.camera.BitmapManager
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.cloudphone.xwebphone.R
import com.crashlytics.android.core.CrashlyticsPinningInfoProvider
import com.nostra13.universalimageloader.cache.memory.MemoryCache
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.utils.IoUtils
import com.nostra13.universalimageloader.utils.L
import io.fabric.sdk.android.services.common.ExecutorUtils
import io.fabric.sdk.android.services.network.PinningTrustManager
import io.fabric.sdk.android.services.network.SystemKeyStore
import org.apache.commons.codec.DecoderException
import com.jalvatra.sip.SipUri
import app.contacts.ui.ContactSelectionMarker
import app.contacts.ui.ContactsDao
import app.events.factory.EventFactories
import app.http.HttpRequestAsyncTask
import app.dialog.OkClickListener
import sip.service.ContextHolder
import sip.service.ServiceExecutor
import app.push.PushCallback
import app.push.PushRegistrar
import app.account2.SettingsManagerImpl
import app.events.ui.OrderedItem
import app.groupchat.info.dialog.DialogCallback
import app.groupchat.info.dialog.DialogFirstClickListener
import app.groupchat.info.dialog.DialogSecondClickListener
import app.util3.DateTimeUtils
import okhttp3.HttpUrl
import org.webrtc.R as WebrtcR
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.helper.PermissionHelper
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.io.Writer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.BigInteger
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Collections
import java.util.Date
import java.util.Objects
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerConfigurationException
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.TransformerFactoryConfigurationError
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.resume
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.internal.handleUncaughtCoroutineException
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.w3c.dom.Node
import unique.packagename.VippieApplication
import unique.packagename.events.EventsContract
import unique.packagename.events.data.ContactVCardEventData
import unique.packagename.events.data.EventData
import unique.packagename.events.data.GroupChatEventData
import unique.packagename.events.data.ImageAttachmentEventData
import unique.packagename.events.data.thread.params.GroupChatMemberData
import unique.packagename.http.HttpActionResponse
import unique.packagename.http.IHttpAction
import unique.packagename.service.cloud.MyFirebaseMessagingService
import unique.packagename.util.StorageUtils
import app.logging.AppLogger

object CommonUtils {
    /**
     * Reflective handle to ViewGroup.suppressLayout, or null when the lookup has not run yet or
     * failed; suppressLayoutChecked tells these two cases apart.
     */
    @JvmField
    var suppressLayoutMethod: Method? = null

    /**
     * Set to true after the first lookup attempt whether or not it found the method, so later
     * suppressLayout calls skip reflection and reuse the cached result.
     */
    @JvmField
    var suppressLayoutChecked = false

    /**
     * Must be assigned before resolveEventSender runs, because that method casts it to a non-null
     * ContactsDao and fails with an exception when it is still null.
     */
    @JvmField
    var contactLookup: ContactsDao? = null

    /**
     * Cache for getFormattedDeviceId; filled on its first call and never cleared here, so later
     * changes to the reseller dialer name do not change the returned value.
     */
    @JvmField
    var formattedDeviceId: String? = null

    /**
     * Supplies the context from which sessionClient is built; getSessionManager dereferences it
     * with !! on its first call, so it has to be set before then.
     */
    @JvmField
    var connectionConfig: ContextHolder? = null

    /**
     * Created at most once by the synchronized getSessionManager and then returned on every later
     * call.
     */
    @JvmField
    var sessionClient: ServiceExecutor? = null

    /**
     * Create a consistent user agent string
     * @return "DialerName;and;Version"
     */
    @JvmStatic
    fun getUserAgent(): String {
        // Concatenates the reseller dialer name, the fixed token ";and;" and the app version; a
        // dialer name "Foo" with version "1.2" gives "Foo;and;1.2".
        return SettingsManagerImpl.getInstance().resellerDialerName + ";and;" + VippieApplication.getVersionName()
    }

    /**
     * Determines what to show as the sender's name for given event. Uses displayname
     * stored in the event if there is one.
     * @return preferred sender name to show
     */
    @JvmStatic
    fun resolveEventSender(data: EventData): String? {
        var sender: String? = null
        // Preference order is a matched contact's name, then the display name stored in the event,
        // then the group-chat sender for group chats or the number otherwise. A contact that is
        // found but has an empty name skips the event's display name and goes straight to gcFrom
        // or number.
        val contact = (contactLookup as ContactsDao).getContactForEvent(data, false)
        if (contact != null) {
            sender = if (TextUtils.isEmpty(contact.name)) {
                if (data.isGroupChat) data.gcFrom else data.number
            } else {
                contact.name
            }
        } else {
            val displayNameFromEvents = data.displayName
            sender = if (TextUtils.isEmpty(displayNameFromEvents)) {
                if (data.isGroupChat) data.gcFrom else data.number
            } else {
                displayNameFromEvents
            }
        }
        return sender
    }

    /**
     * Builds an email chooser whose body is a plain-text transcript of one conversation. chatType
     * 3 reads free-chat events for the peer's number and paid flag, chatType 4 reads group-chat
     * events for the number, and any other value leaves the cursor null, which yields an empty
     * body. The context must be an AppCompatActivity, since the cast below throws otherwise.
     */
    @JvmStatic
    fun createEmailChatIntent(context: Context, peer: SipUri, chatType: Int, includeAttachments: Boolean): Intent {
        var events: Cursor? = null

        val host = context as AppCompatActivity
        val intent = Intent().setAction(Intent.ACTION_SEND)
        // The calling package is stored under both the androidx and the older support-library key,
        // so a receiver reading either key finds it.
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", host.packageName)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", host.packageName)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        // Walks the ContextWrapper chain until it reaches an Activity; because host is already an
        // AppCompatActivity, the first iteration finds it and the loop ends at once.
        var baseContext: Context = host
        var activity: Activity? = null
        while (baseContext is ContextWrapper) {
            if (baseContext is Activity) {
                activity = baseContext
                break
            }
            baseContext = baseContext.baseContext
        }

        if (activity != null) {
            val activityName = activity.componentName
            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", activityName)
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", activityName)
        }

        // The message/rfc822 type limits the chooser to apps that declare they handle email
        // messages.
        intent.type = "message/rfc822"

        val chooserText = host.getText(R.string.email_chat)

        // The subject is the app name followed by a space and the email-chat label.
        val emailSubject = context.getString(WebrtcR.string.app_name) + " " + context.getString(R.string.email_chat)
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)

        when (chatType) {
            // The paid flag is passed as "1" or "0" to match the pay column, and rows are sorted
            // by timestamp so the transcript reads oldest first.
            3 -> {
                // query the number
                events = context.contentResolver.query(
                    EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
                    "number=? AND pay=?",
                    arrayOf(peer.getNumber(), if (peer.paid) "1" else "0"), "timestamp")
            }

            4 -> {
                events = context.contentResolver.query(
                    EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
                    "number=?",
                    arrayOf(peer.getNumber()), "timestamp")
            }
        }

        val eventList = ArrayList<EventData>()
        // Each row becomes an EventData through the factory registered for its type and subtype;
        // rows with no registered factory are dropped, and the cursor is closed once every row has
        // been read.
        if (events != null) {
            if (events.moveToFirst()) {
                do {
                    // columns 6 and 7 hold the event type and subtype
                    val factory = EventFactories.getFactory(events.getInt(6), events.getInt(7))
                    if (factory != null) {
                        eventList.add(factory.fromCursor(events))
                    }
                } while (events.moveToNext())
            }
            events.close()
        }

        val emailBody = StringBuilder()
        for (event in eventList) {
            var eventTitle: String? = null

            if (event is GroupChatEventData) {
                // A subtype that fromSubtype cannot map yields a null title here, which falls back
                // to the event's own title below.
                val gcSubType = EventsContract.GroupChatNotification.SubType.fromSubtype(event.subType)
                eventTitle = if (gcSubType == null) {
                    null
                } else {
                    // The subtype enum's ordinal picks the text: ordinals 1, 2, 3, 6, 7 and 10 get
                    // a short notification string, while any other ordinal gets the marker
                    // "empty". That marker is turned into null below, so for example an ordinal-5
                    // event adds no transcript line even when it has its own title.
                    when (gcSubType.ordinal) {
                        1 -> context.getString(R.string.gc_notification_left_simple)
                        2 -> context.getString(R.string.gc_notification_deleted_simple,
                            event.getDataValue("data2"))
                        3 -> if (event.hasError()) {
                            context.getString(R.string.gc_notification_subject_err,
                                event.getDataValue("data1"),
                                event.getDataValue("data2"))
                        } else {
                            context.getString(R.string.gc_notification_subject_simple,
                                event.getDataValue("data1"),
                                event.getDataValue("data2"))
                        }
                        6 -> context.getString(R.string.gc_notification_group_del)
                        7 -> context.getString(R.string.gc_notification_join_simple)
                        10 -> context.getString(R.string.gc_notification_deleted_local,
                            resolveEventSender(event))
                        else -> "empty"
                    }
                }

                // A non-empty title is kept unless it is the "empty" marker, which becomes null;
                // an empty or null title falls back to event.title.
                if (!TextUtils.isEmpty(eventTitle)) {
                    if (eventTitle == "empty") {
                        eventTitle = null
                    }
                } else {
                    eventTitle = event.title
                }
            } else {
                eventTitle = event.title
            }

            // Events with no title are left out of the body. Each kept event adds one line of the
            // form "timestamp - sender: title", where outgoing events use the local display name
            // from settings as the sender.
            if (!TextUtils.isEmpty(eventTitle)) {
                val timestampPart = DateTimeUtils.formatDateAndTime(context, Date(event.timestamp))
                val senderPart = if (event.isIncoming) {
                    resolveEventSender(event)
                } else {
                    SettingsManagerImpl.getInstance().displayName
                }
                emailBody.append(String.format("%s - %s: %s", timestampPart, senderPart, eventTitle))
                emailBody.append("\n")
            }

            if (includeAttachments) {
                if (event is ImageAttachmentEventData) {
                    val filePath = event.getLocalFilePath()
                    if (!TextUtils.isEmpty(filePath)) {
                        val file = File(filePath)
                        if (file.exists()) {
                            file.length()
                        }
                    }
                } else if (event is ContactVCardEventData) {
                    // A vCard event is saved as attachments/<data2>.vcf under hidden storage, and
                    // its data1 value is written as the file contents.
                    val attachmentsPath = StorageUtils.getHiddenStoragePath("attachments/")
                    val vcPath = attachmentsPath + event.getDataValue("data2") + ".vcf"
                    val file = File(vcPath)
                    try {
                        // Both paths are resolved canonically, and the event is skipped when the
                        // resolved file does not lie beneath the attachments directory; a data2
                        // value such as "../x" resolves outside it and is not written.
                        val attachmentsDir = File(attachmentsPath).canonicalFile
                        if (!file.canonicalPath.startsWith(attachmentsDir.path + File.separator)) {
                            Log.e("EmailChatUtil", "ContactVCard: vcf file name points outside the attachments directory")
                            continue
                        }
                        val vcString = event.getDataValue("data1")
                        // Opening with append set to false replaces any earlier file of the same
                        // name; use closes the stream even when the write throws.
                        val stream = FileOutputStream(file, false)
                        stream.use {
                            // Kotlin's toByteArray with no argument encodes as UTF-8.
                            stream.write(vcString.toByteArray())
                            stream.flush()
                        }
                    } catch (ex: IOException) {
                        Log.e("EmailChatUtil", "ContactVCard: Problem saving vcf file in temp directory", ex)
                    }
                }
            }
        }

        // The finished intent carries only the subject and body text: any stream extra, clip data
        // and read-URI grant flag are removed before it is wrapped in the chooser.
        intent.putExtra(Intent.EXTRA_TEXT, emailBody.toString() as CharSequence)

        intent.action = Intent.ACTION_SEND
        intent.removeExtra(Intent.EXTRA_STREAM)
        intent.clipData = null
        intent.flags = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION.inv()

        return Intent.createChooser(intent, chooserText)
    }

    @JvmStatic
    fun identityHashString(`object`: Any?): String {
        return Integer.toHexString(System.identityHashCode(`object`))
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> KClass<T>.javaObjectType(): Class<T> {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        val boxed: Class<*> = when (jClass.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> jClass
        }
        return boxed as Class<T>
    }

    @JvmStatic
    fun createLeaveGroupDialog(activity: AppCompatActivity, fragment: DialogCallback): AlertDialog.Builder {
        val dlg = AlertDialog.Builder(activity, R.style.PasswordDialogTheme)
        dlg.setTitle(activity.getString(R.string.gc_leave_group_header))
        dlg.setMessage(activity.getString(R.string.gc_leave_group_text))
        dlg.setPositiveButton(activity.getString(R.string.button_leave), DialogSecondClickListener(fragment))
        dlg.setNegativeButton(activity.getString(R.string.button_cancel), DialogFirstClickListener(fragment))
        return dlg
    }

    @JvmStatic
    fun getTransportCode(transport: String): String {
        if ("TLS" == transport) {
            return "2"
        } else if ("TCP" == transport) {
            return "01"
        }
        return "0"
    }

    @JvmStatic
    fun getGroupChatNotificationText(context: Context, data: EventData, sender: String): String {
        val ordinal = EventsContract.GroupChatNotification.SubType.fromSubtype(data.subType).ordinal

        var members = ""

        when (ordinal) {
            // A creation event without a conference id yields the error text in both directions;
            // otherwise data2 is inserted into the message.
            0 -> if (TextUtils.isEmpty(data.confId)) {
                return context.getString(R.string.gc_notification_group_create_err)
            } else
                return if (data.isIncoming)
                    context.getString(R.string.gc_notification_group_create, sender, data.getDataValue("data2"))
                else
                    context.getString(R.string.gc_notification_group_create_you, data.getDataValue("data2"))

            1 -> return if (data.isIncoming)
                context.getString(R.string.gc_notification_left, sender)
            else
                context.getString(R.string.gc_notification_left_you)

            2 -> return if (data.isIncoming)
                context.getString(R.string.gc_notification_deleted, sender, data.getDataValue("data2"))
            else
                context.getString(R.string.gc_notification_deleted_you, data.getDataValue("data2"))

            3 -> return if (data.isIncoming)
                context.getString(R.string.gc_notification_subject, sender,
                    data.getDataValue("data1"),
                    data.getDataValue("data2"))
            else {
                if (data.hasError()) {
                    context.getString(R.string.gc_notification_subject_err,
                        data.getDataValue("data1"),
                        data.getDataValue("data2"))
                } else {
                    context.getString(R.string.gc_notification_subject_you,
                        data.getDataValue("data1"),
                        data.getDataValue("data2"))
                }
            }

            // For avatar changes, an empty data1 means the avatar was removed, and for outgoing
            // events an error takes precedence over both the set and removed texts.
            4 -> {
                if (data.isIncoming) {
                    if (TextUtils.isEmpty(data.getDataValue("data1"))) {
                        return context.getString(R.string.gc_notification_avatar_deleted, sender)
                    } else {
                        return context.getString(R.string.gc_notification_avatar, sender)
                    }
                } else {
                    if (data.hasError()) {
                        return context.getString(R.string.gc_notification_avatar_err)
                    } else {
                        if (TextUtils.isEmpty(data.getDataValue("data1"))) {
                            return context.getString(R.string.gc_notification_avatar_deleted_you)
                        } else {
                            return context.getString(R.string.gc_notification_avatar_you)
                        }
                    }
                }
            }

            // Each JSON object in data1 becomes a GroupChatMemberData whose display name fills the
            // names array. The array is then joined with commas through joinNonNull.
            5 -> {
                // data1 holds the added members as a JSON array
                val membersJson = data.getDataValue("data1")
                if (!TextUtils.isEmpty(membersJson)) {
                    try {
                        val array = JSONArray(membersJson)
                        val names = arrayOfNulls<String>(array.length())
                        for (i in 0 until array.length()) {
                            val jsonObject = array.getJSONObject(i)
                            val type = GroupChatMemberData.Type.MEMBER
                            names[i] = GroupChatMemberData(jsonObject, type).getDisplayName()
                        }
                        members = MyFirebaseMessagingService.MessagingUtils.joinNonNull(",", *names)
                    } catch (e: JSONException) {
                        Log.e("GroupChatBaseEventE", "", e)
                    }
                }
                return if (data.isIncoming)
                    context.getString(R.string.gc_notification_added, sender, members)
                else
                    context.getString(R.string.gc_notification_added_you, members)
            }

            // Group deletion uses one text for both directions and ignores the sender.
            6 -> return context.getString(R.string.gc_notification_group_del)

            7 -> return if (data.isIncoming)
                context.getString(R.string.gc_notification_join, sender)
            else
                context.getString(R.string.gc_notification_join_you)

            8 -> return if (data.isIncoming)
                context.getString(R.string.gc_notification_add_admin, sender, data.getDataValue("data2"))
            else
                context.getString(R.string.gc_notification_add_admin_you, data.getDataValue("data2"))

            9 -> return if (data.isIncoming)
                context.getString(R.string.gc_notification_del_admin, sender, data.getDataValue("data2"))
            else
                context.getString(R.string.gc_notification_del_admin_you, data.getDataValue("data2"))

            // Local deletion names the sender in both directions.
            10 -> return context.getString(R.string.gc_notification_deleted_local, sender)

            // Video changes follow the same rules as avatar changes: an empty data1 means the
            // video was removed, and for outgoing events an error takes precedence.
            11 -> {
                if (data.isIncoming) {
                    if (TextUtils.isEmpty(data.getDataValue("data1"))) {
                        return context.getString(R.string.gc_notification_video_deleted, sender)
                    } else {
                        return context.getString(R.string.gc_notification_video, sender)
                    }
                } else {
                    if (data.hasError()) {
                        return context.getString(R.string.gc_notification_video_err)
                    } else {
                        if (TextUtils.isEmpty(data.getDataValue("data1"))) {
                            return context.getString(R.string.gc_notification_video_deleted_you)
                        } else {
                            return context.getString(R.string.gc_notification_video_you)
                        }
                    }
                }
            }

            // Ordinal 12 returns an empty string, while any ordinal without a branch returns the
            // not-implemented text.
            12 ->
                // nothing to show
                return ""

            else -> return context.getString(R.string.gc_notification_is_not_implemented)
        }
    }

    /**
     * Returns the orientation for the given [InputStream].
     *
     * @param parsers       [ImageHeaderParser]s that can handle the type of data
     * contained within the given [InputStream].
     * @param is            The [InputStream] containing data that may contain orientation data.
     * @param byteArrayPool The [ArrayPool] used to buffer streams that do not support mark.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getImageOrientation(
        parsers: List<ImageHeaderParser>, `is`: InputStream?,
        byteArrayPool: ArrayPool): Int {
        // A null stream returns UNKNOWN_ORIENTATION without asking any parser.
        if (`is` == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION
        }

        // Streams without mark support are wrapped, so each parser can rewind.
        return ImageHeaderParserUtils.getOrientation(parsers, `is`, byteArrayPool)
    }

    @JvmStatic
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun createPinnedSocketFactory(pinningInfo: CrashlyticsPinningInfoProvider): SSLSocketFactory {
        // The TLS context's only trust manager is a PinningTrustManager built over the provider's
        // key store stream and password. The null key managers mean no client certificate is
        // offered, and the null random source lets the platform pick its default.
        val context = SSLContext.getInstance("TLS")

        val keyStore = SystemKeyStore(pinningInfo.keyStoreStream, pinningInfo.keyStorePassword)

        val trustManager = PinningTrustManager(keyStore, pinningInfo)

        context.init(null, arrayOf<TrustManager>(trustManager), null)

        return context.socketFactory
    }

    @JvmStatic
    @Synchronized
    fun getSessionManager(): ServiceExecutor {
        if (null == sessionClient) {
            val holder = connectionConfig
            sessionClient = ServiceExecutor(holder!!.context)
        }
        return sessionClient!!
    }

    @JvmStatic
    fun findMarkupRanges(text: String, markupType: Int, markupChar: String): List<OrderedItem> {
        val patternStr = String.format("(?:^|\\s)%s(.*?\\S)%s", markupChar, markupChar)
        val ranges = ArrayList<OrderedItem>()
        val pattern = Pattern.compile(patternStr)

        val matcher = pattern.matcher(text)
        System.getProperty("line.separator")

        while (matcher.find()) {
            // A match normally starts at the whitespace before the marker, so +1 steps onto the
            // marker: in "a *b*" the match starts at 1, giving an opening position of 2 and a
            // closing position of 4.
            var start = matcher.start() + 1

            // At the very start of the text the match begins on the marker itself, so the +1
            // overshoots. For "*b*" the start goes from 1 back to 0, while for " *b*" the text
            // does not begin with the marker and 1 stays correct.
            if (start == 1 && text.startsWith(markupChar.replace("\\", ""))) {
                //Something like this "*something_d_sd*"
                start--
            }
            ranges.add(OrderedItem(start, markupType, true))
            ranges.add(OrderedItem(matcher.end() - 1, markupType, false))
        }

        return ranges
    }

    /**
     * Convert transport code to human readable name
     * @param transportCode - transport code (UDP/TCP/TLS)
     * @return human readable transport name
     */
    @JvmStatic
    fun transportName(transportCode: Int): String {
        // Inverse of the numeric transport codes: 0 gives "UDP", 1 gives "TCP", 2 gives "TLS", and
        // any other value gives "Unknown".
        when (transportCode) {
            0 -> return "UDP"
            1 -> return "TCP"
            2 -> return "TLS"
            else -> return "Unknown"
        }
    }

    /**
     * Get current thread info
     * @return string containing information about the current thread
     */
    @JvmStatic
    fun getThreadInfo(): String {
        // A thread named "worker" with id 12 produces "@[name=worker, id=12]".
        return "@[name=" + Thread.currentThread().name + ", id=" + Thread.currentThread().id + "]"
    }

    /**
     * Returns the type of image data read from the given [InputStream]. If the type cannot
     * be determined, will return [com.bumptech.glide.load.ImageHeaderParser.ImageType.UNKNOWN].
     *
     * @param parsers       [ImageHeaderParser]s that can handle the type of data
     * contained within the given [InputStream].
     * @param is            The [InputStream] containing data that may contain a type image header.
     * @param byteArrayPool The [ArrayPool] used to buffer streams that do not support mark.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getImageType(
        parsers: List<ImageHeaderParser>, `is`: InputStream?,
        byteArrayPool: ArrayPool): ImageHeaderParser.ImageType {
        // A null stream returns ImageType.UNKNOWN without asking any parser.
        if (`is` == null) {
            return ImageHeaderParser.ImageType.UNKNOWN
        }

        return ImageHeaderParserUtils.getType(parsers, `is`, byteArrayPool)
    }

    @JvmStatic
    fun dispatchUncaught(context: CoroutineContext, exception: Throwable) {
        try {
            // handle CoroutineExceptionHandler(s) first
            val handler = context[CoroutineExceptionHandler]
            if (handler != null) {
                handler.handleException(context, exception)
                return
            }
        } catch (handlerException: Throwable) {
            handleUncaughtCoroutineException(context, combineExceptions(exception, handlerException))
            return
        }
        handleUncaughtCoroutineException(context, exception)
    }

    @JvmStatic
    fun combineExceptions(e1: Throwable, e2: Throwable): Throwable {
        if (e1 === e2) return e1

        // Add the original exception as suppressed to the handler failure
        val cause = RuntimeException("Exception while trying to handle coroutine exception", e2)
        if (cause !== e1) cause.addSuppressed(e1)
        return cause
    }

    /**
     * Check if all of the given permissions have been granted.
     *
     * @param context  Context
     * @param perms An array of permissions.
     * @return true if every permission from the provided list is granted, false otherwise
     */
    @JvmStatic
    fun hasPermissions(context: Context?, vararg perms: String): Boolean {
        // A null context throws IllegalArgumentException. An empty permission list returns true,
        // because the loop finds nothing to reject.
        if (context == null) {
            throw IllegalArgumentException("Can't check permissions for null context")
        }

        // The loop stops at the first permission that is not granted.
        for (perm in perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> Continuation<T>.getIntercepted(): Continuation<T> =
        ((this as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: this

    @JvmStatic
    fun isMethodWithBody(method: String) = method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"

    @JvmStatic
    fun isBadAndroidId(androidId: String?): Boolean {
        return androidId == null || androidId == "9774d56d682e549c"
                || androidId.length < 15
    }

    @JvmStatic
    fun isMediaStoreUri(uri: Uri?) =
        uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme && MediaStore.AUTHORITY == uri.authority

    @JvmStatic
    fun <T> addUnique(list: ArrayList<T>?, item: T): ArrayList<T> {
        var list = list
        list = list ?: ArrayList()
        if (!list.contains(item)) {
            list.add(item)
        }
        return list
    }

    @JvmStatic
    fun makeBitmap(minSideLength: Int, maxNumOfPixels: Int, uri: Uri?, resolver: ContentResolver,
                   descriptor: ParcelFileDescriptor?, options: BitmapFactory.Options?): Bitmap? {
        var pfd = descriptor
        var opts = options
        try {
            if (pfd == null) {
                pfd = try {
                    resolver.openFileDescriptor(uri!!, "r")
                } catch (ex: IOException) {
                    null
                }
            }
            if (pfd == null) {
                return null
            }
            if (opts == null) {
                opts = BitmapFactory.Options()
            }
            val fd = pfd.fileDescriptor
            // first pass only reads the image bounds
            opts.inJustDecodeBounds = true
            BitmapManager.instance().decodeFileDescriptor(fd, opts)
            // mCancel is set when the decode was cancelled, and an outWidth or outHeight of -1
            // means the decoder could not read the image header.
            if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                return null
            }
            // The second pass uses the sample size from computeSampleSize, full ARGB_8888 color
            // and no dithering.
            opts.inSampleSize = computeSampleSize(opts, minSideLength, maxNumOfPixels)
            opts.inJustDecodeBounds = false
            opts.inDither = false
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            return BitmapManager.instance().decodeFileDescriptor(fd, opts)
        } catch (ex: OutOfMemoryError) {
            Log.e("Util", "Got oom exception ", ex)
            return null
        } finally {
            closeDescriptor(pfd)
        }
    }

    /**
     * Hands the executor to ExecutorUtils to be shut down from a delayed shutdown hook with a
     * 2-second grace period.
     */
    fun registerShutdownHook(name: String, executor: ExecutorService) {
        val SHUTDOWN_TIME = 2L
        val SHUTDOWN_TIME_UNIT = TimeUnit.SECONDS
        ExecutorUtils.addDelayedShutdownHook(name, executor, SHUTDOWN_TIME, SHUTDOWN_TIME_UNIT)
    }

    @JvmStatic
    suspend fun awaitCloseFlow(p: ProducerScope<*>, block: () -> Unit) {
        // Only the producer's own coroutine may call this, which the Job identity check enforces
        // with IllegalStateException.
        check(coroutineContext[Job] === p) { "awaitClose() can only be invoked from the producer context" }
        try {
            // Suspends until the channel is closed from either side. Cancellation also ends the
            // wait, and because block runs in finally, it runs in both cases.
            suspendCancellableCoroutine<Unit> { cont ->
                p.invokeOnClose {
                    cont.resume(Unit)
                }
            }
        } finally {
            block()
        }
    }

    @JvmStatic
    fun encodingError(encoding: String, e: UnsupportedEncodingException) =
        IllegalStateException("$encoding: $e")

    @JvmStatic
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    fun <T> buffer(flow: Flow<T>, capacity: Int): Flow<T> {
        // Accepts 0 or more, or the special Channel.BUFFERED and Channel.CONFLATED constants; a
        // capacity of -3 fails with IllegalArgumentException.
        require(capacity >= 0 || capacity == Channel.BUFFERED || capacity == Channel.CONFLATED) {
            "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity" }

        // An existing ChannelFlow is fused with the new capacity instead of adding a second
        // channel, while any other flow is wrapped in a channel-backed operator with suspending
        // overflow.
        return when (flow) {
            is ChannelFlow<T> -> flow.fuse(EmptyCoroutineContext, capacity, kotlinx.coroutines.channels.BufferOverflow.SUSPEND)
            else -> ChannelFlowOperatorImpl(flow, capacity = capacity)
        }
    }

    @JvmStatic
    fun bytesToUtf8String(bytes: ByteArray?): String? {
        return try {
            // A null array returns null, and any other array is decoded as UTF-8.
            if (bytes == null) null else String(bytes, charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            throw encodingError("UTF-8", e)
        }
    }

    @JvmStatic
    fun <T> flowFromProducer(block: suspend ProducerScope<T>.() -> Unit): Flow<T> {
        return channelFlow(block)
    }

    /**
     * Reports the permission results to the receivers and, when every permission was granted,
     * runs their methods annotated with the matching request code.
     *
     * @param receivers The objects requesting the permissions.
     */
    @JvmStatic
    fun onPermissionResult(requestCode: Int, permissions: Array<out String>,
                           grantResults: IntArray, vararg receivers: Any) {

        // Results are paired with permissions by index, so grantResults must be at least as long
        // as permissions or indexing throws.
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (i in permissions.indices) {
            val perm = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm)
            } else {
                denied.add(perm)
            }
        }

        // iterate through all receivers
        for (`object` in receivers) {
            // Report granted permissions, if any.
            if (!granted.isEmpty()) {
                if (`object` is EasyPermissions.PermissionCallbacks) {
                    `object`.onPermissionsGranted(requestCode, granted)
                }
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                if (`object` is EasyPermissions.PermissionCallbacks) {
                    `object`.onPermissionsDenied(requestCode, denied)
                }
            }

            // If 100% successful, call annotated methods
            if (!granted.isEmpty() && denied.isEmpty()) {

                var clazz: Class<*>? = `object`.javaClass
                var isViewFragment = false
                // A receiver whose simple class name ends in "_" and that implements the HasViews
                // interface, when that class is present, has its lookup start at the superclass
                // instead of its own class.
                if (`object`.javaClass.simpleName.endsWith("_")) {
                    isViewFragment = try {
                        val hasViewsClass = Class.forName("org.androidannotations.api.view.HasViews")
                        hasViewsClass.isInstance(`object`)
                    } catch (e: ClassNotFoundException) {
                        false
                    }
                }

                if (isViewFragment) {
                    clazz = clazz?.superclass
                }

                // The walk continues up through every superclass, so matching annotated methods
                // declared in parent classes run as well.
                while (clazz != null) {
                    for (method in clazz.declaredMethods) {
                        val ann = method.getAnnotation(AfterPermissionGranted::class.java)
                        if (ann != null) {
                            // Check for annotated methods with matching request code.
                            if (ann.value == requestCode) {
                                // Method must be void so that we can invoke it
                                if (method.parameterTypes.size > 0) {
                                    throw RuntimeException("Cannot execute method " + method.name +
                                            " because it is non-void method and/or has input parameters.")
                                }

                                // Private methods are made accessible before invocation.
                                // Exceptions thrown inside the method arrive as
                                // InvocationTargetException and are logged, not rethrown.
                                try {
                                    // Make method accessible if private
                                    if (!method.isAccessible) {
                                        method.isAccessible = true
                                    }
                                    method.invoke(`object`)
                                } catch (e: IllegalAccessException) {
                                    Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e)
                                } catch (e: InvocationTargetException) {
                                    Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e)
                                }
                            }
                        }
                    }

                    clazz = clazz.superclass
                }
            }
        }
    }

    @JvmStatic
    fun hasBroadcastReceiver(ctx: Context, intent: Intent): Boolean {
        // Queries with no flags and returns true when at least one receiver in the system matches
        // the intent.
        val receivers = ctx.packageManager.queryBroadcastReceivers(
            intent, 0)
        return receivers != null && receivers.size > 0
    }

    @JvmStatic
    fun checkArgument(expression: Boolean, errorMessage: String) {
        if (!expression) throw IllegalArgumentException(errorMessage)
    }

    @JvmStatic
    fun requiresRequestBody(method: String): Boolean {
        return method != "GET" && method != "HEAD"
    }

    @JvmStatic
    fun invokeRetry(channel: SendChannel<*>, cause: Throwable?, mask: Int, marker: Any?): Boolean {
        val useDefaultCause = mask and 1
        return channel.close(if (useDefaultCause != 0) null else cause)
    }

    @JvmStatic
    fun <T> removeItem(list: ArrayList<T>?, item: T?): ArrayList<T>? {
        var list = list
        if (list != null) {
            list.remove(item)
            if (list.isEmpty()) {
                list = null
            }
        }
        return list
    }

    @JvmStatic
    fun closeDescriptor(descriptor: ParcelFileDescriptor?) {
        if (descriptor == null) {
            return
        }
        try {
            descriptor.close()
        } catch (t: Throwable) {
            // Ignore
        }
    }

    @JvmStatic
    fun removeKeysWithPrefix(prefix: String, cache: MemoryCache) {
        val toRemove = ArrayList<String>()
        for (key in cache.keys()) {
            if (key.startsWith(prefix)) {
                toRemove.add(key)
            }
        }
        for (item in toRemove) {
            cache.remove(item)
        }
    }

    @JvmStatic
    fun closeSilently(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (t: Throwable) {
            // Ignore
        }
    }

    @JvmStatic
    fun getUrlWithQuery(url: HttpUrl): String {
        val path = url.encodedPath()
        val query = url.encodedQuery()
        return if (query != null) "$path?$query" else path
    }

    @JvmStatic
    fun computeSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
        val width = options.outWidth.toDouble()
        val height = options.outHeight.toDouble()
        var sampleSize = 1

        var initialSize = if (maxNumOfPixels == -1) {
            1
        } else {
            Math.ceil(Math.sqrt(width * height / maxNumOfPixels)).toInt()
        }
        val upperBound = if (minSideLength == -1) {
            128
        } else {
            val side = minSideLength.toDouble()
            Math.min(Math.floor(width / side), Math.floor(height / side)).toInt()
        }
        // When a side limit is set and its bound is at least the pixel-based size, the side bound
        // wins. For 4000x3000 with minSideLength 500 and no pixel limit, initialSize becomes
        // min(8, 6) = 6, which rounds up to 8; with both limits at -1 the size is 1.
        if (upperBound >= initialSize) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                initialSize = 1
            } else if (minSideLength != -1) {
                initialSize = upperBound
            }
        }

        // small sizes are rounded up to a power of two, larger ones to a multiple of 8
        if (initialSize <= 8) {
            while (sampleSize < initialSize) {
                sampleSize = sampleSize shl 1
            }
        } else {
            // Above 8 the size rounds up to a multiple of 8, so an initial size of 10 becomes (10
            // + 7) / 8 * 8 = 16.
            sampleSize = (initialSize + 7) / 8 * 8
        }
        return sampleSize
    }

    /**
     * Request permissions.
     *
     * If the rationale should be shown for any of the permissions,
     * a dialog will be displayed with the rationale provided.
     *
     * @param host           requesting context.
     * @param rationale      message as to why this permission is needed.
     * @param requestCode    request code to track this request.
     * @param perms          a set of permissions to be requested.
     */
    @JvmStatic
    fun requestPermissions(host: Activity, rationale: String, requestCode: Int,
                           vararg perms: String) {

        // PermissionHelper adapts the host Activity and supplies the context and request methods
        // used below.
        val helper = PermissionHelper.newInstance(host)

        val positive = helper.context.getString(android.R.string.ok)
        val negative = helper.context.getString(android.R.string.cancel)

        val requestedPerms = perms.clone()

        // If permissions granted return success
        if (hasPermissions(helper.context, *requestedPerms.clone())) {
            // Notify auto-annotated methods
            val receiver = helper.host
            val grantedPerms = requestedPerms.clone()
            val grantResults = IntArray(grantedPerms.size) { PackageManager.PERMISSION_GRANTED }
            onPermissionResult(requestCode, grantedPerms, grantResults, receiver)
        } else {
            // Do not have permissions, request them now
            val rationalePerms = requestedPerms.clone()
            var showRationale = false
            // One permission that needs a rationale is enough to show the rationale dialog, with
            // OK and Cancel buttons and no custom theme (-1), before the request is made;
            // otherwise the permissions are requested directly.
            for (perm in rationalePerms) {
                if (helper.shouldShowRequestPermissionRationale(perm)) {
                    showRationale = true
                    break
                }
            }
            if (showRationale) {
                helper.showRequestPermissionRationale(
                    rationale, positive, negative, -1, requestCode, *rationalePerms)
            } else {
                helper.directRequestPermissions(requestCode, *rationalePerms)
            }
        }
    }

    @JvmStatic
    fun containsMarkdownToken(s: String, markupChar: String) =
        with(Pattern.compile(String.format("(?:^|\\s)%s(.*?\\S)%s", markupChar, markupChar))) {
            matcher(s).find()
        }

    @JvmStatic
    @Suppress("EXPOSED_PARAMETER_TYPE")
    fun <T> resumeTask(task: DispatchedTask<T>, delegate: Continuation<T>, useMode: Int) {
        // A CompletedExceptionally state becomes a failed Result carrying its cause, and any other
        // state becomes a success from the task's successful result.
        val state = task.takeState()
        val exception = (state as? CompletedExceptionally)?.cause
        val result: Result<T> = if (exception != null) {
            Result.failure(exception)
        } else {
            Result.success(task.getSuccessfulResult<T>(state))
        }
        // Mode 0 resumes the delegate directly. Mode 1 stores the state in a
        // DispatchedContinuation and sends it through its dispatcher, or resumes directly when the
        // delegate is of another kind. Mode 2 resumes the wrapped continuation on the current
        // thread. Any other mode throws IllegalStateException.
        when (useMode) {
            0 -> delegate.resumeWith(result)
            1 -> if (delegate is DispatchedContinuation<T>) {
                val cause = result.exceptionOrNull()
                val dispatchState: Any? = if (cause != null) CompletedExceptionally(cause) else result.getOrNull()
                delegate.context
                delegate._state = dispatchState
                (delegate as DispatchedTask<T>).resumeMode = 1
                delegate.dispatcher.dispatch(delegate.context, delegate)
            } else {
                delegate.resumeWith(result)
            }
            // Mode 2 requires a DispatchedContinuation and otherwise throws ClassCastException.
            // Thread-context elements are installed before resuming and restored in finally, even
            // when resuming throws.
            2 -> {
                val continuation = delegate as DispatchedContinuation<T>
                val context = continuation.context
                val oldValue = updateThreadContext(context, continuation.countOrElement)
                try {
                    continuation.continuation.resumeWith(result)
                } finally {
                    restoreThreadContext(context, oldValue)
                }
            }
            else -> throw IllegalStateException("Invalid mode $useMode")
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyStreamWithLimit(`in`: InputStream, os: OutputStream, isCanceled: IoUtils.CopyListener?, bytesToRead: Int): Boolean {
        // input stream 사이즈를 확보할 수 없으면 512K로 가정한다.
        var totalSize = `in`.available()
        if (totalSize <= 0) {
            totalSize = 512000
        }

        // bytesToRead sets the size of the copy buffer and of each read; copying continues until
        // end of stream, not until that many bytes.
        val buffer = ByteArray(bytesToRead)

        var totalBytes = 0
        var readBytes: Int

        // The listener is consulted once before any read with 0 bytes copied, then after every
        // chunk.
        if (shouldCancelLoad(isCanceled, 0, totalSize)) {
            return false
        }

        do {
            readBytes = `in`.read(buffer, 0, bytesToRead)
            if (readBytes == -1) {
                break
            }

            os.write(buffer, 0, readBytes)

            totalBytes += readBytes

            // The method returns false as soon as a cancellation is accepted. It returns true
            // after end of stream and a final flush, and leaves both streams open.
            if (shouldCancelLoad(isCanceled, totalBytes, totalSize)) {
                return false
            }
        } while (true)
        os.flush()
        return true
    }

    @JvmStatic
    fun rotateBitmap(origin: Bitmap?, rotation: Int): Bitmap? {
        var origin = origin
        if (rotation != 0 && origin != null) {
            val m = Matrix()
            m.setRotate(rotation.toFloat(), origin.width.toFloat() / 2, origin.height.toFloat() / 2)
            try {
                val newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, m, true)
                if (origin !== newBitmap) {
                    origin.recycle()
                    origin = newBitmap
                }
            } catch (e: OutOfMemoryError) {
                // Fall through and return original.
            }
        }
        return origin
    }

    @JvmStatic
    fun createExecutor(threadPoolSize: Int, threadPriority: Int, tasksProcessingType: QueueProcessingType): Executor {
        // Core and maximum size are equal, so the pool keeps threadPoolSize threads and extra
        // tasks wait in its queue.
        return DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingType)
    }

    @JvmStatic
    fun registerWorkerThread(fromUpload: Boolean, callback: PushCallback?, token: String, label: String?) {
        Objects.requireNonNull(SettingsManagerImpl.getInstance())
        Thread(PushRegistrar(token, callback, fromUpload, label)).start()
    }

    @JvmStatic
    fun failure(exception: Throwable): Any {
        return Result.Failure(exception)
    }

    @JvmStatic
    fun shouldCancelLoad(isCanceled: IoUtils.CopyListener?, totalBytes: Int, totalSize: Int): Boolean {
        if (isCanceled != null) {
            val shouldContinue = isCanceled.onBytesCopied(totalBytes, totalSize)
            // stop only if less than 75% was loaded
            if (!shouldContinue && totalBytes * 100 / totalSize < 75) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    @Throws(DecoderException::class)
    fun hexDigitValue(digit: Byte): Int {
        val digitChar = digit.toInt().toChar()
        val radix = 16
        val value = Character.digit(digitChar, radix)
        if (value == -1) {
            throw DecoderException(
                "Invalid URL encoding: not a valid digit (radix " + radix + "): " +
                    digit)
        }
        return value
    }

    @JvmStatic
    fun somePermissionPermanentlyDenied(host: Activity, perms: List<String>) =
        PermissionHelper.newInstance(host).somePermissionPermanentlyDenied(perms)

    @JvmStatic
    fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        val upper1 = Character.toUpperCase(first)
        val upper2 = Character.toUpperCase(second)
        return upper1 == upper2 || Character.toLowerCase(upper1) == Character.toLowerCase(upper2)
    }

    @JvmStatic
    fun somePermissionPermanentlyDenied(fragment: Fragment, perms: List<String>): Boolean {
        for (perm in perms) {
            if (!fragment.shouldShowRequestPermissionRationale(perm)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun stringEquals(first: String, second: String): Boolean {
        return first === second || first.equals(second)
    }

    @JvmStatic
    fun suppressLayout(group: ViewGroup, suppress: Boolean) {
        if (!suppressLayoutChecked) {
            try {
                suppressLayoutMethod =
                        ViewGroup::class.java.getDeclaredMethod("suppressLayout", Boolean::class.javaPrimitiveType)
                suppressLayoutMethod!!.isAccessible = true
            } catch (e: NoSuchMethodException) {
                Log.i("ViewUtilsApi18", "Failed to retrieve suppressLayout method", e)
            }

            suppressLayoutChecked = true
        }
        val method = suppressLayoutMethod
        if (method != null) {
            try {
                method.invoke(group, suppress)
            } catch (e: IllegalAccessException) {
                Log.i("ViewUtilsApi18", "Failed to invoke suppressLayout method", e)
            } catch (e: InvocationTargetException) {
                Log.i("ViewUtilsApi18", "Error invoking suppressLayout method", e)
            }
        }
    }

    @JvmStatic
    fun executeHttpActions(context: Context, vararg actions: IHttpAction): HttpActionResponse? {
        return HttpRequestAsyncTask(context).doInBackground(*actions)
    }

    @JvmStatic
    fun throwOnFailure(value: Any?) {
        if (value is Result.Failure) {
            throw value.exception
        }
    }

    @JvmStatic
    fun getDeviceId(context: Context): String? {
        var udid: String?
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without READ_PHONE_STATE none of the raw identifiers below are used. A bad secure
            // ANDROID_ID falls back to the random value kept in preferences.
            if (isBadAndroidId(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))) {
                return randomUdid(context)
            }
            udid = getHashedDeviceId()
            return udid
        }
        udid = Settings.System.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID)
        if (udid == null) {
            udid = Build.SERIAL
            if (isBadAndroidId(udid)) {
                udid = Build.ID
                if (isBadAndroidId(udid)) {
                    udid = Settings.Secure.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                    if (isBadAndroidId(udid)) {
                        udid = randomUdid(context)
                    }
                }
            }
        }
        return udid
    }

    private fun randomUdid(context: Context): String? {
        // The id is created once per installation data and kept in a private preferences file;
        // later calls return the stored value.
        val sharedPreferences = context.getSharedPreferences(
            "pref.udid.random", Context.MODE_PRIVATE)
        var udid = sharedPreferences.getString("random_udid", "")
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(udid)) {
            val editor = sharedPreferences.edit()
            val random = SecureRandom()
            // 64 random bits are printed in hex without padding, so the id is up to 16 characters
            // long and shorter when the leading digits are zero.
            udid = BigInteger(64, random).toString(16)
            editor.putString("random_udid", udid)
            // commit writes the new value synchronously, so it is stored before the id is
            // returned.
            editor.commit()

            AppLogger.log.error("DeviceId : random udid $udid")
        }
        return udid
    }

    @JvmStatic
    fun describeContinuation(value: Continuation<*>): String {
        if (value is DispatchedContinuation<*>) {
            return value.toString()
        }
        val result: Any = try {
            "$value@${identityHashString(value)}"
        } catch (e: Throwable) {
            failure(e)
        }
        val text = if (result is Result.Failure) value.javaClass.name + "@" + identityHashString(value) else result
        return text as String
    }

    @JvmStatic
    fun createActivationDialog(activity: Activity, fragment: app.dialog.DialogCallback): AlertDialog.Builder {
        var message = activity.getString(R.string.registration_activation_by_email)
        message = String.format(message, activity.getString(WebrtcR.string.app_name))
        val dlg = AlertDialog.Builder(activity)
        dlg.setCancelable(false)
        dlg.setMessage(message)
        dlg.setPositiveButton(activity.getString(R.string.button_ok), OkClickListener(fragment))
        return dlg
    }

    /**
     * Write XML DOM to the [Writer]
     * @param node
     * @param os
     * @param properties set of OutputKeys
     */
    @JvmStatic
    @Throws(TransformerException::class)
    fun writeXml(node: Node, os: Writer,
                 properties: Map<String, String>) {

        val transformer: Transformer
        try {
            transformer = TransformerFactory.newInstance().newTransformer()
        } catch (e: TransformerConfigurationException) {
            throw RuntimeException(e)
        } catch (e: TransformerFactoryConfigurationError) {
            throw RuntimeException(e)
        }

        // Each property is applied on its own, and one the transformer rejects with
        // IllegalArgumentException is skipped without affecting the rest.
        for ((key, value) in properties) {
            try {
                transformer.setOutputProperty(key, value)
            } catch (ignore: IllegalArgumentException) {
            }
        }

        val source = DOMSource(node)
        val result = StreamResult(os)
        transformer.transform(source, result)
    }

    /**
     * Gets a user-specific cache directory.
     * Typically external storage first, if available
     * @param context Context
     * @param preferExternal Is it allow to use external storage for cache files
     * @return - cache files directory File object
     */
    @JvmStatic
    fun getDiskCacheDir(context: Context, preferExternal: Boolean): File {
        var extState = ""
        // If reading the external storage state throws one of these errors, extState stays empty
        // and external storage is treated as unavailable.
        try {
            extState = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
        } catch (e: IncompatibleClassChangeError) {
        }

        var cacheDir: File? = null
        // External storage is used only when the caller prefers it, the media is mounted and
        // WRITE_EXTERNAL_STORAGE is granted; the directory is Android/data/<package>/cache on that
        // storage.
        if (preferExternal
            && Environment.MEDIA_MOUNTED == extState
            && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            val dataDir = File(File(Environment.getExternalStorageDirectory(), "Android"), "data")
            val appCacheDir = File(File(dataDir, context.packageName), "cache")
            cacheDir = appCacheDir
            if (!appCacheDir.exists()) {
                // The .nomedia file is created only when the directory is newly made, telling
                // media scanners to skip its files. If mkdirs fails, the method falls back to
                // internal storage.
                if (appCacheDir.mkdirs()) {
                    try {
                        File(appCacheDir, ".nomedia").createNewFile()
                    } catch (e: IOException) {
                        L.i("Can't create \".nomedia\" file in application external cache directory")
                    }
                } else {
                    L.w("Unable to create external cache directory")
                    cacheDir = null
                }
            }
        }
        // The fallbacks are the context's cache directory first, then a fixed path under
        // /data/data built from the package name, so the method never returns null.
        if (cacheDir == null) {
            cacheDir = context.cacheDir
        }
        if (cacheDir == null) {
            val cacheDirPath = "/data/data/" + context.packageName + "/cache/"
            L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath)
            cacheDir = File(cacheDirPath)
        }
        return cacheDir
    }

    @JvmStatic
    fun getSimpleClassName(obj: Any): String {
        // Anonymous classes have an empty simple name, so they yield "".
        return obj.javaClass.simpleName
    }

    @JvmStatic
    fun applyMarkdownStyles(`in`: CharSequence): CharSequence {
        var result = `in`
        val text = `in`.toString()
        if (containsMarkdownToken(text, "\\*") || containsMarkdownToken(text, "_") ||
            containsMarkdownToken(text, "~")) {
            val ranges = ArrayList<OrderedItem>()
            ranges.addAll(findMarkupRanges(text, 0, "\\*"))
            ranges.addAll(findMarkupRanges(text, 1, "_"))
            ranges.addAll(findMarkupRanges(text, 2, "~"))

            // The stripping loop below slices the input between consecutive positions, so it needs
            // them in ascending order.
            Collections.sort(ranges)

            // strip the markup characters and shift the stored positions accordingly
            val format = SpannableStringBuilder()
            var startPos = 0
            // Copies the text between markers and shifts each stored position left by the number
            // of markers removed before it. For "a *b* c" the positions 2 and 4 become 2 and 3,
            // and the text becomes "a b c".
            for (i in ranges.indices) {
                val range = ranges[i]
                format.append(`in`.subSequence(startPos, range.position))
                val newPos = range.position
                range.position = newPos - i
                startPos = newPos + 1
            }
            if (ranges.size > 0) {
                format.append(`in`.subSequence(startPos, `in`.length))
            }

            if (!ranges.isEmpty()) {
                val styled = SpannableString(format)
                var lastItemBold: OrderedItem? = null
                var lastItemItalic: OrderedItem? = null
                var lastItemCrossed: OrderedItem? = null

                // Consecutive items of the same type are paired as start and end, regardless of
                // their opening flag. In the example above, bold is applied from 2 to 3, which
                // covers exactly "b".
                for (item in ranges) {
                    when (item.type) {
                        0 -> {
                            if (lastItemBold != null) {
                                styled.setSpan(StyleSpan(Typeface.BOLD), lastItemBold.position,
                                    item.position, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                lastItemBold = null
                            } else {
                                lastItemBold = item
                            }
                        }
                        1 -> {
                            if (lastItemItalic != null) {
                                styled.setSpan(StyleSpan(Typeface.ITALIC), lastItemItalic.position,
                                    item.position, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                lastItemItalic = null
                            } else {
                                lastItemItalic = item
                            }
                        }
                        2 -> {
                            if (lastItemCrossed != null) {
                                styled.setSpan(StrikethroughSpan(), lastItemCrossed.position,
                                    item.position, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                lastItemCrossed = null
                            } else {
                                lastItemCrossed = item
                            }
                        }
                    }
                }
                return styled
            }
            result = format
        }
        return result
    }

    @JvmStatic
    fun getHashedDeviceId(): String {
        val context = VippieApplication.appContext
        val udid = Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID)
        // When ANDROID_ID fails isBadAndroidId, the value comes from getDeviceId. getDeviceId
        // calls this method back only for a good ANDROID_ID. The reseller dialer name
        // is appended before hashing, so the same device hashes differently per dialer name.
        return MyFirebaseMessagingService.MessagingUtils.md5Hex(
            (if (isBadAndroidId(udid)) getDeviceId(context) else udid) + SettingsManagerImpl.getInstance().resellerDialerName)
    }

    @JvmStatic
    fun getFormattedDeviceId(): String {
        if (formattedDeviceId == null) {
            val sb = StringBuilder(getHashedDeviceId())
            sb.insert(8, "-")
            sb.insert(13, "-")
            sb.insert(18, "-")
            sb.insert(23, "-")

            formattedDeviceId = sb.toString()
        }

        return formattedDeviceId!!
    }

    @JvmStatic
    fun isFlagSet(flags: Int): Boolean {
        return flags == 1
    }

    @JvmStatic
    fun isValidSize(maxWidth: Int, maxHeight: Int): Boolean {
        return !(maxWidth == Int.MIN_VALUE || maxHeight == Int.MIN_VALUE) && maxWidth <= 512 && maxHeight <= 384
    }

    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int {
        var size = expectedSize
        if (size >= 0) {
            if (size < 3) {
                size++
            } else if (size < 1073741824) {
                size = (size / 0.75f + 1.0f).toInt()
            } else {
                size = Int.MAX_VALUE
            }
        }
        return size
    }

    @JvmStatic
    fun statusCategory(code: Int): Int {
        if (code >= 200 && code <= 299) {
            return 0
        }
        if (code >= 300 && code <= 399) {
            return 1
        }
        if (code >= 400 && code <= 499) {
            return 0
        }
        return 1
    }
}
