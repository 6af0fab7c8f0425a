/*
 * Tests how the model classes go through the JSON object mappers. Feedback subclasses must come
 * back as their own class through the model mapper. The bundled registry file must parse into
 * registry items whose hide setting keeps its localized title, description and off text. Context
 * objects must be written with property names that follow their setters.
 */
package com.amazon.pinochle.model.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.ctxcardsdevice.GetHiddenCardListRequest;
import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ModelJsonTest {

    @Test
    public void feedbackKeepsItsClassThroughTheModelMapper() throws Exception {
        ObjectMapper mapper = ObjectMapperFactory.getModelObjectMapper();
        DismissalFeedback dismissal = new DismissalFeedback();
        dismissal.setRequestId("request-1");
        CardMetadataFeedback metadata = new CardMetadataFeedback();
        metadata.setCard("{\"cardId\":\"1\"}");

        // Each object is read back as the base type. Only type information written by the model
        // mapper can restore the subclass.
        Feedback readDismissal = mapper.readValue(mapper.writeValueAsString(dismissal), Feedback.class);
        Feedback readMetadata = mapper.readValue(mapper.writeValueAsString(metadata), Feedback.class);

        assertTrue(readDismissal instanceof DismissalFeedback);
        // Also needs equals on the feedback class to compare field values, since the read object
        // is a new instance.
        assertEquals(dismissal, readDismissal);
        assertEquals("{\"cardId\":\"1\"}", ((CardMetadataFeedback) readMetadata).getCard());
    }

    @Test
    public void registryHideSettingKeepsItsTitleAndDescription() throws Exception {
        // The path is relative to the working directory, so this runs only from the module root.
        String registry = new String(Files.readAllBytes(Paths.get("src/main/res/raw/registry.json")),
                StandardCharsets.UTF_8);
        ObjectMapper mapper = ObjectMapperFactory.getModelObjectMapper();
        List<CardRegistryItem> items = mapper.readValue(registry,
                mapper.getTypeFactory().constructCollectionType(List.class, CardRegistryItem.class));

        // Relies on weather being the third entry in the file. A reorder breaks this line before
        // the asserts.
        CardRegistryItem weather = items.get(2);
        // The first setting is cast to HideCardSetting, so the weather entry must list its hide
        // setting first.
        HideCardSetting setting = (HideCardSetting) weather.getCardSettings().get(0);
        assertEquals("com.amazon.cards.weather", weather.getProducer().getProducerId());
        assertEquals("Weather", setting.getTitle().get("en_US"));
        assertEquals("Current conditions and the forecast where you are.", setting.getDesc().get("en_US"));
        assertEquals("Weather cards are hidden.", setting.getCardTextOff().get("en_US"));
    }

    @Test
    public void contextPropertiesAreNamedAsTheSettersName() throws Exception {
        DeviceTimezoneContext timezone = new DeviceTimezoneContext();
        timezone.setTimezone("America/Los_Angeles");
        DeviceELSContext els = new DeviceELSContext();
        els.setElsEnabled(true);
        // The plain mapper is used, not the model one.
        ObjectMapper plain = ObjectMapperFactory.getObjectMapper();

        assertTrue(plain.writeValueAsString(timezone).contains("\"timezone\":\"America/Los_Angeles\""));
        assertTrue(plain.writeValueAsString(els).contains("\"elsEnabled\":true"));
        // A new request writes no fields at all.
        assertEquals("{}", plain.writeValueAsString(new GetHiddenCardListRequest()));
    }
}
