/*
 * Holds the object UIDs an IPS upgrade resolves, keyed by object name and canonical class name,
 * and saves or reloads them as a JSON data file in a given directory. Static tables map a CPMI
 * type name plus its source ".C" file to a canonical class name. Two lists give the classes
 * handled in the regular and hybrid cases. At run time, put fills the map and takes the key out of
 * the missing-UID set. write flattens each entry into a record before export, and read merges
 * saved records back and then empties the missing set.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.logging.TdLog;
import com.velrino.infrastructure.types.CPUUID;
import com.velrino.infrastructure.utils.FileUtils;
import com.velrino.management.is.collections.KeyValuePair;
import com.velrino.management.upgrade.export.internal.ExportFileUtils;
import com.velrino.management.upgrade.objects.JsonUtils;
import com.velrino.objects.classes.dummy.CpmiDcerpcService;
import com.velrino.objects.classes.dummy.CpmiInspectLog;
import com.velrino.objects.classes.dummy.CpmiInspectStreaming;
import com.velrino.objects.classes.dummy.CpmiOtherProtocol;
import com.velrino.objects.classes.dummy.CpmiServiceGroup;
import com.velrino.objects.classes.dummy.CpmiTcpProtocol;
import com.velrino.objects.classes.dummy.CpmiUdpProtocol;
import com.velrino.objects.ips_classes.dummy.CpmiDynParserActivationExtension;
import com.velrino.objects.ips_classes.dummy.CpmiDynSignatureActivationExtension;
import com.velrino.objects.ips_classes.dummy.CpmiDynSignatureParserActivationExtension;
import com.velrino.objects.ips_classes.dummy.CpmiIpsContext;
import com.velrino.objects.ips_classes.dummy.CpmiIpsSignature;
import com.velrino.objects.ips_classes.dummy.CpmiIpsTags;
import com.velrino.objects.ips_classes.dummy.CpmiIpsTagsDefinition;
import com.velrino.objects.ips_classes.dummy.CpmiSdTopicCategory;
import com.velrino.objects.ips_classes.dummy.CpmiSdTopicGlobal;
import com.velrino.objects.ips_classes.dummy.CpmiSdTopicPerProfile;
import com.velrino.objects.ips_classes.dummy.CpmiSdTopicPerProfileDynamic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An instance is mutable and not synchronized; the map and missing set belong to it and are
 * changed in place by put and read.
 */
public class IpsDataUidMapping {

    /**
     * Each ".C" file name is paired with the canonical class names of the object types that come
     * from it. Those class names are not compile-time constants, because they come from a method
     * call at class initialization.
     */
    public static final String SD_TOPICS_FILE = "sd_topics.C";
    public static final String SD_TOPICS_CLASS = CLASS_TO_NAME(CpmiSdTopicPerProfileDynamic.class);
    public static final String SD_TOPIC_GLOBAL_CLASS = CLASS_TO_NAME(CpmiSdTopicGlobal.class);
    public static final String SD_TOPIC_STATIC_CLASS = CLASS_TO_NAME(CpmiSdTopicPerProfile.class);


    public static final String SD_TOPIC_CATEGORIES_FILE = "sd_topic_categories.C";
    public static final String SD_TOPIC_CATEGORIES_CLASS = CLASS_TO_NAME(CpmiSdTopicCategory.class);

    public static final String IPS_TAGS_FILE = "tags.C";
    public static final String IPS_TAGS_CLASS = CLASS_TO_NAME(CpmiIpsTags.class);

    public static final String IPS_SERVICES_FILE = "object_updates.C";
    public static final String DCERPC_SERVICE_CLASS = CLASS_TO_NAME(CpmiDcerpcService.class);
    public static final String SERVICE_GROUP_CLASS = CLASS_TO_NAME(CpmiServiceGroup.class);

    public static final String IPS_PROTOCOLS_FILE = "protocols.C";
    public static final String IPS_TCP_PROTOCOL_CLASS = CLASS_TO_NAME(CpmiTcpProtocol.class);
    public static final String IPS_UDP_PROTOCOL_CLASS = CLASS_TO_NAME(CpmiUdpProtocol.class);
    public static final String IPS_OTHER_PROTOCOL_CLASS = CLASS_TO_NAME(CpmiOtherProtocol.class);

    //new classes in hybrid
    public static final String TAGS_DEFENITION_FILE = "tags_defenition.C";
    public static final String IPS_TAGS_DEFINITION_CLASS = CLASS_TO_NAME(CpmiIpsTagsDefinition.class);
    public static final String INSPECT_LOGS_FILE = "inspect_logs.C";
    public static final String INSPECT_LOG_CLASS = CLASS_TO_NAME(CpmiInspectLog.class);
    public static final String INSPECT_STREAMING_FILE = "inspect_streaming.C";
    public static final String INSPECT_STREAMING_CLASS = CLASS_TO_NAME(CpmiInspectStreaming.class);

    //Extensions
    public static final String IPS_ATTRIBUTE_EXTENSIONS_FILE = "ips_attribute_extensions.C";
    public static final String IPS_DYN_PARSER_ACTIVATION_EXTENSION_CLASS = CLASS_TO_NAME(CpmiDynParserActivationExtension.class);
    public static final String IPS_DYN_SIGNATURE_ACTIVATION_EXTENSION_CLASS = CLASS_TO_NAME(CpmiDynSignatureActivationExtension.class);
    public static final String IPS_DYN_SIGNATURE_PARSER_ACTIVATION_EXTENSION_CLASS = CLASS_TO_NAME(CpmiDynSignatureParserActivationExtension.class);

    public static final String IPS_CONTEXTS_FILE = "ips_contexts.C";
    public static final String IPS_CONTEXT_CLASS = CLASS_TO_NAME(CpmiIpsContext.class);
    public static final String IPS_ENHANCE_FILE = "ips_enhance.C";
    public static final String IPS_SIGNATURES_FILE = "ips_signatures.C";
    public static final String IPS_SIGNATURES_CLASS = CLASS_TO_NAME(CpmiIpsSignature.class);

    /**
     * Lower-case type names as they appear in the source ".C" files; together with a file name
     * they form the keys of CPMI_TYPE_TO_CPM_CLASS.
     */
    private static final String SD_TOPICS_CLASS_CPMI = "sd_topic_per_profile_dynamic";
    private static final String SD_TOPIC_GLOBAL_CLASS_CPMI = "sd_topic_global";
    private static final String SD_TOPIC_STATIC_CLASS_CPMI = "sd_topic_per_profile_static";
    private static final String SD_TOPIC_CATEGORIES_CLASS_CPMI = "sd_topic_category";
    private static final String IPS_TAGS_CLASS_CPMI = "ips_tags";
    private static final String DCERPC_SERVICE_CLASS_CPMI = "dcerpc";
    private static final String SERVICE_GROUP_CLASS_CPMI = "group";
    private static final String IPS_TCP_PROTOCOL_CLASS_CPMI = "tcp_protocol";
    private static final String IPS_UDP_PROTOCOL_CLASS_CPMI = "udp_protocol";
    private static final String IPS_OTHER_PROTOCOL_CLASS_CPMI = "other_protocol";
    //new classes
    private static final String IPS_TAGS_DEFINITION_CLASS_CPMI = "ips_tags_definition";
    private static final String INSPECT_LOG_CLASS_CPMI = "inspect_log";
    private static final String INSPECT_STREAMING_CLASS_CPMI = "inspect_streaming";
    private static final String IPS_DYN_PARSER_ACTIVATION_EXTENSION_CLASS_CPMI = "dyn_parser_activation_extension";
    private static final String IPS_DYN_SIGNATURE_ACTIVATION_EXTENSION_CLASS_CPMI = "dyn_signature_activation_extension";
    private static final String IPS_DYN_SIGNATURE_PARSER_ACTIVATION_EXTENSION_CLASS_CPMI = "dyn_signature_parser_activation_extension";
    private static final String IPS_CONTEXT_CLASS_CPMI = "ips_context";
    private static final String IPS_SIGNATURES_CLASS_CPMI = "ips_signature";




    /**
     * The canonical name is the dotted form of the class name, e.g.
     * com.velrino.objects.classes.dummy.CpmiTcpProtocol; it is null for classes that have no
     * canonical name.
     */
    public static String CLASS_TO_NAME(Class aClass) {
        // Runs during static initialization for each class constant above, so those constants are
        // filled in before the map and lists below read them.
        return aClass.getCanonicalName();
    }

    /**
     * Static fields are set in text order, so this map and the lists after it must stay below the
     * class-name constants they read, or they would capture nulls. Lookups need both the type name
     * and the file name, and the anonymous HashMap subclass stays mutable.
     */
    public static final Map<KeyValuePair<String, String>, String> CPMI_TYPE_TO_CPM_CLASS = new HashMap<KeyValuePair<String, String>, String>() {{
        put(new KeyValuePair<>(SD_TOPICS_CLASS_CPMI, SD_TOPICS_FILE), SD_TOPICS_CLASS);
        put(new KeyValuePair<>(SD_TOPIC_GLOBAL_CLASS_CPMI, SD_TOPICS_FILE), SD_TOPIC_GLOBAL_CLASS);
        put(new KeyValuePair<>(SD_TOPIC_STATIC_CLASS_CPMI, SD_TOPICS_FILE), SD_TOPIC_STATIC_CLASS);
        put(new KeyValuePair<>(SD_TOPIC_CATEGORIES_CLASS_CPMI, SD_TOPIC_CATEGORIES_FILE), SD_TOPIC_CATEGORIES_CLASS);
        put(new KeyValuePair<>(IPS_TAGS_CLASS_CPMI, IPS_TAGS_FILE), IPS_TAGS_CLASS);
        put(new KeyValuePair<>(DCERPC_SERVICE_CLASS_CPMI, IPS_SERVICES_FILE), DCERPC_SERVICE_CLASS);
        put(new KeyValuePair<>(SERVICE_GROUP_CLASS_CPMI, IPS_SERVICES_FILE), SERVICE_GROUP_CLASS);
        put(new KeyValuePair<>(IPS_TCP_PROTOCOL_CLASS_CPMI, IPS_SERVICES_FILE), IPS_TCP_PROTOCOL_CLASS);
        put(new KeyValuePair<>(IPS_UDP_PROTOCOL_CLASS_CPMI, IPS_SERVICES_FILE), IPS_UDP_PROTOCOL_CLASS);
        put(new KeyValuePair<>(IPS_OTHER_PROTOCOL_CLASS_CPMI, IPS_SERVICES_FILE), IPS_OTHER_PROTOCOL_CLASS);
        // The same protocol type maps to the same class whether it is read from protocols.C or
        // from object_updates.C, so both file pairs are needed as keys.
        put(new KeyValuePair<>(IPS_TCP_PROTOCOL_CLASS_CPMI, IPS_PROTOCOLS_FILE), IPS_TCP_PROTOCOL_CLASS);
        put(new KeyValuePair<>(IPS_UDP_PROTOCOL_CLASS_CPMI, IPS_PROTOCOLS_FILE), IPS_UDP_PROTOCOL_CLASS);
        put(new KeyValuePair<>(IPS_OTHER_PROTOCOL_CLASS_CPMI, IPS_PROTOCOLS_FILE), IPS_OTHER_PROTOCOL_CLASS);

        //new classes in hybrid
        put(new KeyValuePair<>(IPS_TAGS_DEFINITION_CLASS_CPMI, TAGS_DEFENITION_FILE), IPS_TAGS_DEFINITION_CLASS);
        put(new KeyValuePair<>(INSPECT_LOG_CLASS_CPMI, INSPECT_LOGS_FILE), INSPECT_LOG_CLASS);
        put(new KeyValuePair<>(INSPECT_STREAMING_CLASS_CPMI, INSPECT_STREAMING_FILE), INSPECT_STREAMING_CLASS);
        put(new KeyValuePair<>(IPS_DYN_PARSER_ACTIVATION_EXTENSION_CLASS_CPMI, IPS_ATTRIBUTE_EXTENSIONS_FILE), IPS_DYN_PARSER_ACTIVATION_EXTENSION_CLASS);
        put(new KeyValuePair<>(IPS_DYN_SIGNATURE_ACTIVATION_EXTENSION_CLASS_CPMI, IPS_ATTRIBUTE_EXTENSIONS_FILE), IPS_DYN_SIGNATURE_ACTIVATION_EXTENSION_CLASS);
        put(new KeyValuePair<>(IPS_DYN_SIGNATURE_PARSER_ACTIVATION_EXTENSION_CLASS_CPMI, IPS_ATTRIBUTE_EXTENSIONS_FILE), IPS_DYN_SIGNATURE_PARSER_ACTIVATION_EXTENSION_CLASS);
        put(new KeyValuePair<>(IPS_CONTEXT_CLASS_CPMI, IPS_CONTEXTS_FILE), IPS_CONTEXT_CLASS);
        // An ips_signature object resolves to CpmiIpsSignature from either ips_enhance.C or
        // ips_signatures.C.
        put(new KeyValuePair<>(IPS_SIGNATURES_CLASS_CPMI, IPS_ENHANCE_FILE), IPS_SIGNATURES_CLASS);
        put(new KeyValuePair<>(IPS_SIGNATURES_CLASS_CPMI, IPS_SIGNATURES_FILE), IPS_SIGNATURES_CLASS);

    }};

    /**
     * Fixed-size list of ten class names; Arrays.asList rejects add and remove but allows set.
     */
    public static final List<String> SUPPORTED_CLASS_NAMES = Arrays.asList(
            SD_TOPICS_CLASS,
            SD_TOPIC_GLOBAL_CLASS,
            SD_TOPIC_STATIC_CLASS,
            SD_TOPIC_CATEGORIES_CLASS,
            IPS_TAGS_CLASS,
            DCERPC_SERVICE_CLASS,
            SERVICE_GROUP_CLASS,
            IPS_TCP_PROTOCOL_CLASS,
            IPS_UDP_PROTOCOL_CLASS,
            IPS_OTHER_PROTOCOL_CLASS);

    /**
     * The same ten names plus eight more, eighteen in all, so the hybrid list is a superset of
     * SUPPORTED_CLASS_NAMES.
     */
    public static final List<String> HYBRID_SUPPORTED_CLASS_NAMES = Arrays.asList(
            SD_TOPICS_CLASS,
            SD_TOPIC_GLOBAL_CLASS,
            SD_TOPIC_STATIC_CLASS,
            SD_TOPIC_CATEGORIES_CLASS,
            IPS_TAGS_CLASS,
            DCERPC_SERVICE_CLASS,
            SERVICE_GROUP_CLASS,
            IPS_TCP_PROTOCOL_CLASS,
            IPS_UDP_PROTOCOL_CLASS,
            IPS_OTHER_PROTOCOL_CLASS,
            // new classes in hybrid
            IPS_TAGS_DEFINITION_CLASS,
            IPS_SIGNATURES_CLASS,
            IPS_CONTEXT_CLASS,
            IPS_DYN_SIGNATURE_PARSER_ACTIVATION_EXTENSION_CLASS,
            IPS_DYN_SIGNATURE_ACTIVATION_EXTENSION_CLASS,
            IPS_DYN_PARSER_ACTIVATION_EXTENSION_CLASS,
            INSPECT_STREAMING_CLASS,
            INSPECT_LOG_CLASS);

    /**
     * The fully qualified class name plus ".data" gives
     * "com.velrino.management.threat.upgrade_common.IpsDataUidMapping.data"; write and read both
     * use this name inside the given directory.
     */
    private static final String IPS_MAPPING_FILE = IpsDataUidMapping.class.getName() + ".data";

    /**
     * The key joins name and class, so two objects with the same name but different classes keep
     * separate UIDs.
     */
    private Map<IpsDataUidMappingKey, CPUUID> map = new HashMap<>();
    /**
     * Keys still waiting for a UID; put removes a key once it gets one, and read empties the whole
     * set.
     */
    private Set<IpsDataUidMappingKey> missingUidsNamesClasses = new HashSet<>();


    /**
     * Flat record with a name, a class and a UID, used only as the serialized form of one map
     * entry by write and read.
     */
    private static class IpsDataUidMappingFlattened {

        private String name;
        private String objClass;
        private CPUUID objId;

        /**
         * No-argument constructor and setters give the bean shape used when records are built from
         * the JSON file.
         */
        public IpsDataUidMappingFlattened() {
        }

        public IpsDataUidMappingFlattened(String name, String objClass, CPUUID uid) {
            this.name = name;
            this.objId = uid;
            this.objClass = objClass;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getObjClass() {
            return objClass;
        }

        public void setObjClass(String objClass) {
            this.objClass = objClass;
        }

        public CPUUID getObjId() {
            return objId;
        }

        public void setObjId(CPUUID objId) {
            this.objId = objId;
        }

        /**
         * Two records are equal when name, class and UID all match, with null equal only to null
         * in each field.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IpsDataUidMappingFlattened that = (IpsDataUidMappingFlattened) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (objClass != null ? !objClass.equals(that.objClass) : that.objClass != null) return false;
            return objId != null ? objId.equals(that.objId) : that.objId == null;
        }

        /**
         * Null fields count as 0; each step multiplies by 31 before adding the next field's hash,
         * in the same field order as equals.
         */
        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (objClass != null ? objClass.hashCode() : 0);
            result = 31 * result + (objId != null ? objId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "IpsDataUidMapping{" +
                    "name='" + name + '\'' +
                    ", objClass='" + objClass + '\'' +
                    ", objId=" + objId +
                    '}';
        }
    }

    /**
     * Tells a key stored with a null UID apart from an absent key, which get cannot do because it
     * returns null for both.
     */
    public boolean containsKey(String name, String objClass) {
        IpsDataUidMappingKey key = new IpsDataUidMappingKey(name, objClass);

        return map.containsKey(key);
    }

    /**
     * Builds a fresh key from the two strings, so a match relies on the key's own equality, not on
     * identity.
     */
    public CPUUID get(String name, String objClass) {
        IpsDataUidMappingKey key = new IpsDataUidMappingKey(name, objClass);

        return map.get(key);
    }

    /**
     * Replaces any UID already stored for the same name and class.
     */
    public void put(String name, String objClass, CPUUID objId) {
        IpsDataUidMappingKey key = new IpsDataUidMappingKey(name, objClass);

        map.put(key, objId);
        // Done after the store, so a key that just got a UID no longer shows as missing.
        missingUidsNamesClasses.remove(key);
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller change this object's state.
     */
    public Set<IpsDataUidMappingKey> getMissingUidsNamesClasses() {
        return missingUidsNamesClasses;
    }

    /**
     * Only the UID map is checked; a non-empty missing set still counts as empty.
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Throws IOException from the export utility; the output order follows HashMap iteration, so
     * it can differ between runs with the same content.
     */
    public void write(String outputDir) throws IOException {
        ExportFileUtils fileUtils = new ExportFileUtils(IPS_MAPPING_FILE, outputDir).init();
        boolean isBlob = false;
        boolean checkClass = true;
        // Sized to the map up front, since there is exactly one record per entry.
        List<IpsDataUidMappingFlattened> ipsDataUidMappings = new ArrayList<>(map.size());
        for (Map.Entry<IpsDataUidMappingKey, CPUUID> entry : map.entrySet()) {
            IpsDataUidMappingFlattened ipsDataUidMapping = new IpsDataUidMappingFlattened(entry.getKey().getName(), entry.getKey().getObjClass(), entry.getValue());
            ipsDataUidMappings.add(ipsDataUidMapping);
        }
        // The isBlob and checkClass flags are passed through unchanged to the export utility
        // together with the record type.
        fileUtils.writeExportObjects(ipsDataUidMappings, isBlob, IpsDataUidMappingFlattened.class, checkClass);
    }

    /**
     * The directory argument should be the one given to write, because both build the same file
     * name inside it.
     */
    public void read(String outputDir) {
        File ipsUidMappingDataFile = new File(FileUtils.joinPath(outputDir, IPS_MAPPING_FILE));
        // A missing file is not an error: the map and the missing set stay as they were.
        if(!ipsUidMappingDataFile.exists()) {
            TdLog.info("no ipsUidMappingDataFile, skipping");
            return;
        }
        // Each JSON record becomes one flattened object, rebuilt with the same name and class key
        // that write split apart.
        List<IpsDataUidMappingFlattened> ipsDataUidMappings = JsonUtils.deserializeJsonFile(ipsUidMappingDataFile, IpsDataUidMappingFlattened.class);
        for(IpsDataUidMappingFlattened ipsDataUidMapping : ipsDataUidMappings) {
            IpsDataUidMappingKey key = new IpsDataUidMappingKey(ipsDataUidMapping.getName(), ipsDataUidMapping.getObjClass());
            CPUUID objId = ipsDataUidMapping.getObjId();
            // Merges into the current map: a saved UID overwrites a key already present, and keys
            // absent from the file are kept.
            map.put(key, objId);
        }
        // Done after loading, so the missing set is empty even for keys that the file did not
        // supply.
        missingUidsNamesClasses.clear();
    }
}
