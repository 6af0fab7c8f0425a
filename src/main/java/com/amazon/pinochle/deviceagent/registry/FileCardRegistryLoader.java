/*
 * Reads the bundled raw registry resource into one string and parses it into model card registry
 * items through the types helper. The whole file is read first, then only non-empty text is handed
 * to the parser. Both a read failure and a parse failure surface as a null list, which
 * CardRegistryManager treats as nothing to load.
 */
package com.amazon.pinochle.deviceagent.registry;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.CardRegistryItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * An implementation of CardRegistryLoader which loads the list of {@link CardRegistryItem}s from
 * the R.raw.registry file.
 */
public class FileCardRegistryLoader implements CardRegistryLoader {
    private Context mContext;
    private CardRegistryTypesHelper mTypesHelper;

    /**
     * Basic constructor.
     * @param context application context.
     * @param cardRegistryTypesHelper the types helper class for deserializing card registry items.
     */
    public FileCardRegistryLoader(Context context, CardRegistryTypesHelper cardRegistryTypesHelper) {
        mContext = context;
        mTypesHelper = cardRegistryTypesHelper;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<CardRegistryItem> loadCardRegistryItems() {
        String cardRegistryItems = readDefaultCardRegistryFile();

        List<CardRegistryItem> registryItems = null;
        // isEmpty covers both a null result from a read error and an empty file, so either case
        // skips parsing and returns null.
        if (TextUtils.isEmpty(cardRegistryItems)) {
            LogUtils.warn(this, "Error reading default registry file.");
        } else {
            // readModelItems also returns null on malformed content.
            registryItems = mTypesHelper.readModelItems(cardRegistryItems);
        }

        return registryItems;
    }

    private String readDefaultCardRegistryFile() {
        InputStream cardRegistryInputStream = mContext.getResources().openRawResource(R.raw.registry);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(cardRegistryInputStream));
    
        // Stays null unless the read loop finishes, which is how a read error reaches the caller.
        String serializedCardRegistryItems = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
                while (( line = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so '\n' is appended back; "a\r\nb" becomes
                    // "a\nb\n".
                    stringBuilder.append(line).append('\n');
                }
            serializedCardRegistryItems = stringBuilder.toString();
        } catch (IOException ex) { 
            // A read error leaves the result null.
        } finally {
            // Closing the reader also closes the wrapped resource stream, and doing it in finally
            // covers the error path too.
            try {
                bufferedReader.close();
            } catch (IOException ex) {
                // Nothing more to release.
            }
        }
    
        return serializedCardRegistryItems;
    }

}
