/*
 * Converts game messages to and from their wire text and dispatches received ones to per-type
 * commands. The constructor fills two maps: integer type code to message class, and message class
 * to command. Outgoing messages become JSON through Gson, are XOR-masked and get their destination
 * type as a prefix. Incoming text is unmasked, its "Type" field is read first to pick the class,
 * and then the whole text is parsed into that class. processMessage must be called on the main
 * thread, and it runs the matching command with the shared game context and a sender for replies.
 */
package com.evnorix.android.prsi.online;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.evnorix.android.prsi.CommonTools;
import com.evnorix.android.prsi.MainActivity;
import com.evnorix.android.prsi.online.command.ChooseSuitCommand;
import com.evnorix.android.prsi.online.command.ConnectionStateCommand;
import com.evnorix.android.prsi.online.command.CreateGameCommand;
import com.evnorix.android.prsi.online.command.GameReadyCommand;
import com.evnorix.android.prsi.online.command.HighScoreCommand;
import com.evnorix.android.prsi.online.command.MessageCommand;
import com.evnorix.android.prsi.online.command.PlayCardCommand;
import com.evnorix.android.prsi.online.command.PlayerInfoCommand;
import com.evnorix.android.prsi.online.command.SkipTurnCommand;
import com.evnorix.android.prsi.online.command.StartGameCommand;
import com.evnorix.android.prsi.online.command.TakeCardCommand;
import com.evnorix.android.prsi.online.message.AckMessage;
import com.evnorix.android.prsi.online.message.ChooseSuitMessage;
import com.evnorix.android.prsi.online.message.ConnectionStateMessage;
import com.evnorix.android.prsi.online.message.CreateGameMessage;
import com.evnorix.android.prsi.online.message.GameReadyMessage;
import com.evnorix.android.prsi.online.message.HighScoreMessage;
import com.evnorix.android.prsi.online.message.PlayCardMessage;
import com.evnorix.android.prsi.online.message.PlayerInfoMessage;
import com.evnorix.android.prsi.online.message.PrsiMessage;
import com.evnorix.android.prsi.online.message.ServerInfoMessage;
import com.evnorix.android.prsi.online.message.SkipTurnMessage;
import com.evnorix.android.prsi.online.message.StartGameMessage;
import com.evnorix.android.prsi.online.message.TakeCardMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageHandler {
    /**
     * Each UTF-16 char is XORed with this value by encrypt and decrypt.
     */
    private final static int ENCRYPT_KEY = 129;

    private static final String LOG_TAG = MessageHandler.class.getName();

    /**
     * Filled only in the constructor, then read by deserializeMessage using the integer taken from
     * the JSON "Type" field.
     */
    private final Map<Integer, Class<? extends PrsiMessage>> messageClassByTypeMap = new ConcurrentHashMap<Integer, Class<? extends PrsiMessage>>();
    /**
     * processMessage looks up keys by the exact runtime class of a message, so a subclass of a
     * registered class finds no command here.
     */
    private final Map<Class<? extends PrsiMessage> , MessageCommand<? extends PrsiMessage>> commandMap = new ConcurrentHashMap<Class<? extends PrsiMessage>, MessageCommand<? extends PrsiMessage>>();

    private final OnlineGameContext onlineGameContext;
    /**
     * getGson reads this per-thread holder and creates a new Gson whenever the holder is empty.
     */
    private ThreadLocal<Gson> gsonHolder = new ThreadLocal<Gson>();

    public MessageHandler(OnlineGameContext onlineGameContext) {
        this.onlineGameContext = onlineGameContext;

        // Each code maps to one class; since put replaces, registering the same code twice keeps
        // the later class.
        registerMessage(CreateGameMessage.TYPE, CreateGameMessage.class, new CreateGameCommand());
        registerMessage(StartGameMessage.TYPE, StartGameMessage.class, new StartGameCommand());
        registerMessage(ConnectionStateMessage.TYPE, ConnectionStateMessage.class, new ConnectionStateCommand());
        registerMessage(TakeCardMessage.TYPE, TakeCardMessage.class, new TakeCardCommand());
        registerMessage(PlayCardMessage.TYPE, PlayCardMessage.class, new PlayCardCommand());
        registerMessage(ChooseSuitMessage.TYPE, ChooseSuitMessage.class, new ChooseSuitCommand());
        registerMessage(SkipTurnMessage.TYPE, SkipTurnMessage.class, new SkipTurnCommand());
        registerMessage(GameReadyMessage.TYPE, GameReadyMessage.class, new GameReadyCommand());
        registerMessage(HighScoreMessage.TYPE, HighScoreMessage.class, new HighScoreCommand());
        registerMessage(PlayerInfoMessage.TYPE, PlayerInfoMessage.class, new PlayerInfoCommand());
        // These two types can be decoded but have no command, so processMessage only logs a
        // warning for them.
        registerMessage(ServerInfoMessage.TYPE, ServerInfoMessage.class, null);
        registerMessage(AckMessage.TYPE, AckMessage.class, null);
    }

    /**
     * The shared type parameter M ensures that each command stored under a class accepts messages
     * of that class, which the raw-typed call in processMessage relies on.
     */
    private <M extends PrsiMessage> void registerMessage(int type, Class<M> messageClass, MessageCommand<M> command) {
        messageClassByTypeMap.put(type, messageClass);
        if (command != null) {
            commandMap.put(messageClass, command);
        }
    }

    /**
     * XOR with a fixed key keeps the length and is its own inverse: 'A' (65) becomes 65 ^ 129 =
     * 192, and 192 ^ 129 gives 65 again.
     */
    private String encrypt(String textToEncrypt) {
        StringBuilder encrypted = new StringBuilder(textToEncrypt.length());
        for (int i = 0, l = textToEncrypt.length(); i < l; i++) {
            encrypted.append((char)(textToEncrypt.charAt(i) ^ ENCRYPT_KEY));
        }
        return encrypted.toString();
    }

    private Gson getGson() {
        Gson gson = gsonHolder.get();
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    private String decrypt(String textToDecrypt) {
        // Applying the same XOR a second time restores the original text.
        return encrypt(textToDecrypt);
    }

    public String serializeMessage(PrsiMessage message) {
        String serializedMessage = getGson().toJson(message);
        Log.v(LOG_TAG, "serialized message: " + serializedMessage);
        // Only the JSON is masked; the destination type is added in front as plain text.
        return message.getDestinationType() + encrypt(serializedMessage);
    }

    /**
     * The entire input is unmasked, so it must not carry an unmasked prefix; an unknown or
     * unreadable type raises IllegalStateException.
     */
    public PrsiMessage deserializeMessage(String serializedMessage) throws IllegalStateException {
        String decryptedMessage = decrypt(serializedMessage);
        Log.v(LOG_TAG, "decrypted message: " + decryptedMessage);
        // The type is read in a separate pass because Gson needs the target class before it can
        // parse the message.
        int messageType = getMessageType(decryptedMessage);

        Class<? extends PrsiMessage> messageClass = messageClassByTypeMap.get(messageType);
        if (messageClass == null) {
            throw new IllegalStateException("unknown message type " + messageType);
        }
        return getGson().fromJson(decryptedMessage, messageClass);
    }

    /**
     * Walks only the names of the top-level object, skips every other value together with its
     * nested content, and returns the first "Type" as an int; for {"Id":"a","Type":5} it skips "a"
     * and returns 5. Parse errors, including a non-object or a non-integer Type, are wrapped, and
     * an object without Type ends the loop and reaches the final throw.
     */
    private int getMessageType(String decryptedMessage) throws IllegalStateException {
        try {
            JsonReader jsonMessageReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(decryptedMessage.getBytes())));
            jsonMessageReader.beginObject();
            while (jsonMessageReader.hasNext()) {
                if ("Type".equals(jsonMessageReader.nextName())) {
                    return jsonMessageReader.nextInt();
                } else {
                    jsonMessageReader.skipValue();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't parse " + decryptedMessage, e);
        }
        throw new IllegalStateException("can't read message type from " + decryptedMessage);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public void processMessage(final PrsiMessage message, final MessageSender messageSender) {
        CommonTools.ensureMainThread();

        // Raw type, because the map's wildcard value type cannot accept a message typed only as
        // PrsiMessage.
        final MessageCommand messageCommand = commandMap.get(message.getClass());

        if (messageCommand == null) {
            Log.w(LOG_TAG, "no command registered for message " + message);
        } else {
            // The caller is already on the main thread, so runOnUiThread runs the command
            // immediately instead of queuing it.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageCommand.execute(message, onlineGameContext, messageSender);
                }
            });
        }
    }
}
