/*
 * Builds and uses an IpsDataUidMapping that ties each object name and class to a UID. Database
 * query results fill the mapping, and the files of a decompressed package are scanned for
 * name/class pairs the mapping lacks. The same files are then rewritten so their objects carry
 * UIDs, preferring the UIDs of default objects. File names, section names, query names, property
 * names and log texts all come from the static encodedStrings table by index. Both collaborators
 * are set through setters and are null until then: versionIndependentInterface must be set before
 * either query runs, and ipsDefaultObjectsUtil before writeUidsInIpsData.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.data_structures.Fwset;
import com.velrino.infrastructure.data_structures.FwsetIo;
import com.velrino.infrastructure.logging.CPLogger;
import com.velrino.infrastructure.logging.TdLog;
import com.velrino.infrastructure.types.CPUUID;
import com.velrino.management.is.collections.KeyValuePair;
import com.velrino.management.upgrade.VersionIndependentInterface;
import com.velrino.objects.DleObjectDeref;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no per-call state besides its two injected collaborators, so one instance can process
 * several packages as long as the setters have been called first.
 */
public class IpsDataUidMappingHandler {
    private CPLogger logger = new CPLogger(IpsDataUidMappingHandler.class);
    /**
     * Supplies default-object UIDs by name and class and records UID replacements through
     * updateUidMap; used only on the write path.
     */
    private IpsDefaultObjectsUtil ipsDefaultObjectsUtil;
    /**
     * Runs the named queries for both query methods; they throw NullPointerException if it was
     * never set.
     */
    private VersionIndependentInterface versionIndependentInterface;

    /**
     * Each entry is built once at class initialization by passing a literal through
     * toScrambledChars and then getChars; the trailing index comments match the indexes used
     * throughout the class, so entries must not be reordered.
     */
    private static final String[] encodedStrings = new String[] {
            getChars(toScrambledChars("")),  /* 0  */
            getChars(toScrambledChars("")),  /* 1  */
            getChars(toScrambledChars("")),  /* 2  */
            getChars(toScrambledChars("")),  /* 3  */
            getChars(toScrambledChars("")),  /* 4  */
            getChars(toScrambledChars("")),  /* 5  */
            getChars(toScrambledChars("")),  /* 6  */
            getChars(toScrambledChars("")),  /* 7  */
            getChars(toScrambledChars("")),  /* 8  */
            getChars(toScrambledChars("")),  /* 9  */
            getChars(toScrambledChars("")),  /* 10 */
            getChars(toScrambledChars("")),  /* 11 */
            getChars(toScrambledChars("")),  /* 12 */
            getChars(toScrambledChars("")),  /* 13 */
            getChars(toScrambledChars("")),  /* 14 */
            getChars(toScrambledChars("")),  /* 15 */
            getChars(toScrambledChars("")),  /* 16 */
            getChars(toScrambledChars("")),  /* 17 */
            getChars(toScrambledChars("")),  /* 18 */
            getChars(toScrambledChars("")),  /* 19 */
            getChars(toScrambledChars("")),  /* 20 */
            getChars(toScrambledChars("")),  /* 21 */
            getChars(toScrambledChars("")),  /* 22 */
            getChars(toScrambledChars("")),  /* 23 */
            getChars(toScrambledChars("")),  /* 24 */
            getChars(toScrambledChars("")),  /* 25 */
            getChars(toScrambledChars("")),  /* 26 */
            getChars(toScrambledChars("")),  /* 27 */
            getChars(toScrambledChars("")),  /* 28 */
            getChars(toScrambledChars("")),  /* 29 */
            getChars(toScrambledChars("")),  /* 30 */
            getChars(toScrambledChars("")),  /* 31 */
            getChars(toScrambledChars("")),  /* 32 */
            getChars(toScrambledChars("")),  /* 33 */
            getChars(toScrambledChars("")),  /* 34 */
            getChars(toScrambledChars("")),  /* 35 */
            getChars(toScrambledChars("")),  /* 36 */
            getChars(toScrambledChars("")),  /* 37 */
            getChars(toScrambledChars("")),  /* 38 */
            getChars(toScrambledChars("")),  /* 39 */
            getChars(toScrambledChars("")),  /* 40 */
            getChars(toScrambledChars("")),  /* 41 */
            getChars(toScrambledChars("")),  /* 42 */
            getChars(toScrambledChars("")),  /* 43 */
            getChars(toScrambledChars("")),  /* 44 */
            getChars(toScrambledChars("")),  /* 45 */
            getChars(toScrambledChars("")),  /* 46 */
            getChars(toScrambledChars("")),  /* 47 */
            getChars(toScrambledChars("")),  /* 48 */
            getChars(toScrambledChars("")),  /* 49 */
            getChars(toScrambledChars("")),  /* 50 */
            getChars(toScrambledChars("")),  /* 51 */
            getChars(toScrambledChars("")),  /* 52 */
            getChars(toScrambledChars("")),  /* 53 */
            getChars(toScrambledChars("")),  /* 54 */
            getChars(toScrambledChars("")),  /* 55 */
            getChars(toScrambledChars("")),  /* 56 */
            getChars(toScrambledChars("")),  /* 57 */
            getChars(toScrambledChars("")),  /* 58 */
            getChars(toScrambledChars("")),  /* 59 */
            getChars(toScrambledChars("")),  /* 60 */
            getChars(toScrambledChars("")),  /* 61 */
            getChars(toScrambledChars("")),  /* 62 */
            getChars(toScrambledChars("")),  /* 63 */
            getChars(toScrambledChars("")),  /* 64 */
            getChars(toScrambledChars("")),  /* 65 */
            getChars(toScrambledChars("")),  /* 66 */
            getChars(toScrambledChars("")),  /* 67 */
            getChars(toScrambledChars("")),  /* 68 */
    };

    public void setIpsDefaultObjectsUtil(IpsDefaultObjectsUtil ipsDefaultObjectsUtil)
    {
        this.ipsDefaultObjectsUtil = ipsDefaultObjectsUtil;
    }

    public void setVersionIndependentInterface(VersionIndependentInterface versionIndependentInterface) {
        this.versionIndependentInterface = versionIndependentInterface;
    }
    
    /**
     * Chooses the supported class-name set by mode and runs named query 66, returning a cursor of
     * matching objects. isHybridMode is a Boolean, so passing null fails with NullPointerException
     * on unboxing.
     */
    public Iterable<DleObjectDeref> getIpsObjectsByObjClassNames(Boolean isHybridMode)
    {
        // When the property named by entry 67 is set to the compared value, the query is skipped
        // and null is returned; fillIpsDataMapping treats a null iterable as nothing to fill.
        String addForTest = System.getProperty(encodedStrings[67]);
        if (addForTest != null && addForTest.equals("")) {
            TdLog.info(logger, encodedStrings[68]);
            return null;
        }

        HashMap<String, Object> parameters;
        if (isHybridMode) {
            // Anonymous HashMap subclass filled in its instance initializer; each branch differs
            // only in the class-name collection passed to the query.
            parameters = new HashMap<String, Object>() {{
                put("", IpsDataUidMapping.HYBRID_SUPPORTED_CLASS_NAMES);
            }};
        } else {
            parameters = new HashMap<String, Object>() {{
                put("", IpsDataUidMapping.SUPPORTED_CLASS_NAMES);
            }};
        }

        return versionIndependentInterface.buildNamedQueryByDomainAndReturnCursor(
                DleObjectDeref.class, encodedStrings[66], parameters, true);
    }
    
    /**
     * Runs named query 48 for objects of one class whose names are in objNames, returning raw rows
     * as Object arrays rather than typed objects.
     */
    public Iterable<Object[]> getIpsObjectsByObjClassNameAndObjNames(String objClassName, Collection<String> objNames)
    {
        // The single class name is wrapped in a set so the query receives a collection for the
        // class parameter, the same as for the name parameter.
        Set classNames = new HashSet<>();
        classNames.add(objClassName);

        HashMap<String, Object> parameters = new HashMap<String, Object>() {
            {
                put("", classNames);
                put("", objNames);
            }
        };

        return versionIndependentInterface.buildNamedQueryByDomainAndReturnCursor(
                Object[].class, encodedStrings[48], parameters, true);
    }
    
    /**
     * Copies name, class and id of each queried object into the mapping. The loop stops at the
     * first null element with a RuntimeException, and entries already put before it stay in the
     * mapping.
     */
    public void fillIpsDataMapping(IpsDataUidMapping ipsDataUidMapping, Iterable<DleObjectDeref> ipsObjs)
    {
        if (ipsObjs == null) {
            TdLog.info(logger, encodedStrings[1]);
            return;
        }

        for (DleObjectDeref ipsObj : ipsObjs) {
            if (ipsObj == null) {
                String errMsg = encodedStrings[2];
                TdLog.error(logger, errMsg);
                throw new RuntimeException(errMsg);
            }
            else {
                String ipsObjClassName = ipsObj.getObjClass();
                String ipsObjName = ipsObj.getName();
                CPUUID ipsObjUid = ipsObj.getObjId();

                ipsDataUidMapping.put(ipsObjName, ipsObjClassName, ipsObjUid);
            }
        }
    }

    /**
     * Scans a fixed list of package files in the decompressed directory and records in the
     * mapping's missing set every object name/class pair the mapping does not contain. Six files
     * are always read, and seven more only in hybrid mode; an exception from any file stops the
     * remaining ones.
     */
    public void getMissingUids(IpsDataFileHandler ipsDataFileHandler, IpsDataUidMapping ipsDataUidMapping,
                               Boolean isHybridMode) throws IOException
    {
        // The property named by entry 16, when set to the compared value, skips the whole scan and
        // leaves the missing set unchanged.
        String addForTest = System.getProperty(encodedStrings[16]);
        if (addForTest != null && addForTest.equals("")) {
            TdLog.info(logger, encodedStrings[19]);
            return;
        }

        String decompressedInnerDirPath = ipsDataFileHandler.getDecompressedInnerDir().toString();
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[18]);
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[21]);
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[10]);
        // These two files keep their objects under a named section instead of at the top level of
        // the file.
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[22], encodedStrings[17]);
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[9], encodedStrings[11]);
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[7]);

        // Supported only in hybrid mode
        if (isHybridMode) {
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[14]);
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[12]);
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[6]);
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[8]);
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[13]);
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[15]);
            getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[20]);
        }
    }

    /**
     * Reads one file, optionally descends into sectionName, and for each child object derives its
     * type, either from the ref under the base section (entries 60 and 64) when entry 61 is
     * absent, or from entry 63 otherwise. The type and fileName together select the class; an
     * unknown pair aborts with RuntimeException. Example: an object X of type T in file F maps to
     * class C, and if the mapping lacks (X, C), key (X, C) is added to the missing set.
     */
    private void getMissingUids(IpsDataUidMapping ipsDataUidMapping,
                                String decompressedInnerDirPath,
                                String fileName, String sectionName) throws IOException
    {
        String filePath = Paths.get(decompressedInnerDirPath, fileName).toString();
        File file = new File(filePath);
        Fwset fileFwset = FwsetIo.readFile(file.toString());

        // A null section name means objects sit at the top level of the file.
        Fwset objectsFwset = sectionName == null ? fileFwset : fileFwset.get(sectionName);
        for (Fwset objectFwset : objectsFwset.getMultiple(""))
        {
            String objName = objectFwset.getName();
            Fwset objTypeFwset = objectFwset.get(encodedStrings[61]);
            String cpmiObjType = "";
            if (objTypeFwset == null) {
                Fwset baseSectionFwset = objectFwset.get(encodedStrings[60]);
                Fwset refFwset = baseSectionFwset.get(encodedStrings[64]);
                cpmiObjType = refFwset.getName();
                TdLog.debug(encodedStrings[62], objName);
            } else {
                Fwset cpmiTypeObj = objectFwset.get(encodedStrings[63]);
                cpmiObjType = cpmiTypeObj.getName();
            }
            
            // Keying by file name as well as type lets the same type map to different classes
            // depending on which file it came from.
            KeyValuePair<String, String> cpmi_type_file = new KeyValuePair<String, String>(cpmiObjType, fileName);
            
            String objClassName = IpsDataUidMapping.CPMI_TYPE_TO_CPM_CLASS.get(cpmi_type_file);
            if (objClassName == null) {
                String errMsg = String.format(encodedStrings[65], cpmi_type_file);
                TdLog.error(logger, errMsg);
                throw new RuntimeException(errMsg);
            }
            else if (!ipsDataUidMapping.containsKey(objName, objClassName)) {
                IpsDataUidMappingKey objNameClassNameKey = new IpsDataUidMappingKey(objName, objClassName);
                ipsDataUidMapping.getMissingUidsNamesClasses().add(objNameClassNameKey);
            }
        }
    }

    /**
     * Convenience form for files whose objects sit at the top level.
     */
    private void getMissingUids(IpsDataUidMapping ipsDataUidMapping,
                                String decompressedInnerDirPath, String fileName) throws IOException
    {
        getMissingUids(ipsDataUidMapping, decompressedInnerDirPath, fileName, null);
    }
    
    /**
     * Rewrites thirteen package files in a fixed order, each with the classes its objects may
     * belong to; two of them look inside a subsection. Every file is read, changed and written
     * back before the next, so a failure leaves the earlier files already rewritten. The protocol
     * class list is used for two different files, and the context class also serves two files.
     */
    public void writeUidsInIpsData(IpsDataUidMapping ipsDataUidMapping, String decompressedInnerDirPath)
            throws IOException
    {
        TdLog.info(encodedStrings[43]);

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[41], new ArrayList<String>() {{
            add(IpsDataUidMapping.SD_TOPICS_CLASS);
            add(IpsDataUidMapping.SD_TOPIC_STATIC_CLASS);
            add(IpsDataUidMapping.SD_TOPIC_GLOBAL_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[36], new ArrayList<String>() {{
            add(IpsDataUidMapping.SD_TOPIC_CATEGORIES_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[46], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_TAGS_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[31], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS);
            add(IpsDataUidMapping.IPS_UDP_PROTOCOL_CLASS);
            add(IpsDataUidMapping.IPS_OTHER_PROTOCOL_CLASS);
        }}, encodedStrings[45]);

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[38], new ArrayList<String>() {{
            add(IpsDataUidMapping.DCERPC_SERVICE_CLASS);
            add(IpsDataUidMapping.SERVICE_GROUP_CLASS);
        }}, encodedStrings[40]);

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[34], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS);
            add(IpsDataUidMapping.IPS_UDP_PROTOCOL_CLASS);
            add(IpsDataUidMapping.IPS_OTHER_PROTOCOL_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[37], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_TAGS_DEFINITION_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[32], new ArrayList<String>() {{
            add(IpsDataUidMapping.INSPECT_LOG_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[35], new ArrayList<String>() {{
            add(IpsDataUidMapping.INSPECT_STREAMING_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[33], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_DYN_PARSER_ACTIVATION_EXTENSION_CLASS);
            add(IpsDataUidMapping.IPS_DYN_SIGNATURE_ACTIVATION_EXTENSION_CLASS);
            add(IpsDataUidMapping.IPS_DYN_SIGNATURE_PARSER_ACTIVATION_EXTENSION_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[47], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_CONTEXT_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[39], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_CONTEXT_CLASS);
        }});

        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, encodedStrings[44], new ArrayList<String>() {{
            add(IpsDataUidMapping.IPS_SIGNATURES_CLASS);
        }});

        TdLog.info(encodedStrings[42]);
    }

    /**
     * Form for files without a subsection; it passes null through to the five-argument version.
     */
    private void writeUidsInIpsData(IpsDataUidMapping ipsDataUidMapping,
                                    String decompressedInnerDirPath,
                                    String fileName,
                                    ArrayList<String> objClassNames) throws IOException
    {
        writeUidsInIpsData(ipsDataUidMapping, decompressedInnerDirPath, fileName, objClassNames, null);
    }

    /**
     * For each object in the file, finds which listed classes have a mapping entry under the
     * object's name. Objects matching none are only logged and left untouched; the others are
     * updated once per matching class. The whole file tree is then written back, even when no
     * object changed. With more than one match, each update writes into the same section of the
     * object, so the order of objClassNames decides which update runs last.
     */
    private void writeUidsInIpsData(IpsDataUidMapping ipsDataUidMapping,
                                    String decompressedInnerDirPath,
                                    String fileName,
                                    ArrayList<String> objClassNames,
                                    String subsectionName)
    {
        TdLog.info(encodedStrings[55]);

        String filePath = Paths.get(decompressedInnerDirPath, fileName).toString();
        File file = new File(filePath);
        TdLog.info(encodedStrings[59], filePath);

        Fwset objectsFwset = null;
        Fwset fileFwset = getFileFwset(file);

        // The subsection is looked up in the file tree that will be written back, so changes made
        // under it reach the disk through fileFwset.
        if(subsectionName != null) {
            TdLog.info(encodedStrings[58], subsectionName);
            objectsFwset = fileFwset.get(subsectionName);
        }
        else {
            objectsFwset = fileFwset;
        }

        for (Fwset objectFwset : objectsFwset.getMultiple(""))
        {
            String objName = objectFwset.getName();
            TdLog.debug(encodedStrings[53], objName);
            // Guard keeps the class list from being joined when debug output is off.
            if (TdLog.isDebugEnabled()) {
                TdLog.debug(encodedStrings[52], classListToString(objClassNames));
            }

            // classes from the list under which this object name is already mapped
            ArrayList<String> objClassNamesExistingInFile = new ArrayList<String>();

            for (String objClassName: objClassNames)
            {
                if (ipsDataUidMapping.containsKey(objName, objClassName))
                {
                    TdLog.debug(encodedStrings[54], objName, objClassName);
                    objClassNamesExistingInFile.add(objClassName);
                }
            }
            // the same object name may be mapped under more than one of the classes
            if (objClassNamesExistingInFile.isEmpty()) {
                TdLog.info(logger, encodedStrings[56] + objName + encodedStrings[57] + classListToString(objClassNames) + encodedStrings[49]);
            }
            else {
                for (String classNameToHandle : objClassNamesExistingInFile) {
                    TdLog.debug(encodedStrings[50], classNameToHandle, objName);
                    UpdateObjUidOnPackageFile(ipsDataUidMapping, classNameToHandle, objectFwset, objName);
                }
            }
        }

        // save changes to disk
        writeToFile(file, fileFwset);

        TdLog.info(encodedStrings[51]);
    }

    /**
     * Returns a non-null file tree or throws: a missing file is only logged, so the read that
     * follows produces the actual failure. Read exceptions and a null result both become
     * RuntimeException.
     */
    private Fwset getFileFwset(File file) {
        final String filePath = file.getPath();
        // a missing file is only logged here
        if (!file.exists()) {
            TdLog.error(encodedStrings[4], filePath);
        }

        Fwset fileFwset = null;
        try {
            fileFwset = FwsetIo.readFile(file.toString());
        } catch (Exception e) {
            TdLog.error(logger, e, encodedStrings[5], filePath);
            throw  new RuntimeException(e);
        }
        // A read that returns null without throwing is also treated as a failure, so callers never
        // receive null.
        if (fileFwset == null) {
            String errMsg = String.format(encodedStrings[3], filePath);
            throw new RuntimeException(errMsg);
        }

        return fileFwset;
    }

    /**
     * Joins class names, each followed by the separator literal, for log messages only.
     */
    private String classListToString(ArrayList<String> objClassNames) {
        StringBuilder sb = new StringBuilder();

        for (String className: objClassNames) {
            sb.append(className).append("");
        }
        return sb.toString();
    }

    /**
     * Serializes the whole tree with FwsetIo.toString and replaces the file's contents; an
     * IOException is logged and rethrown unchecked, and the writer is closed in every case.
     */
    private void writeToFile(File file, Fwset fileFwset) {
        PrintWriter pw = null;
        try {
            // The false append flag truncates the file before writing, so the new text replaces
            // the old contents entirely.
            pw = new PrintWriter(new FileWriter(file,false));
            pw.print(FwsetIo.toString(fileFwset));
            pw.flush();
        } catch (IOException e) {
            TdLog.error(encodedStrings[30],e.getStackTrace());
            throw new RuntimeException(e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    
    /**
     * Chooses the UID for one object and class and, when needed, writes it into the object's
     * section. When a default object exists, saveUidsOfObjectsFromDefaultDB returns that same
     * default UID, so the equality test holds and only a log is written. Only when no default UID
     * is found is the package UID from the mapping written into the file. Example: default U2 and
     * package U1 gives result U2, equal to the default, so the file is not changed.
     */
    private void UpdateObjUidOnPackageFile(IpsDataUidMapping ipsDataUidMapping, String objClassName,
                                           Fwset objectFwset, String objName)
    {
        CPUUID uidOfIpsDefaultObjectByNameAndClassName = ipsDefaultObjectsUtil.getUidOfIpsDefaultObjectByNameAndClassName(objName,
                objClassName);

        CPUUID rootOrObjUid = saveUidsOfObjectsFromDefaultDB(uidOfIpsDefaultObjectByNameAndClassName, ipsDataUidMapping, objClassName, objName);

        if (uidOfIpsDefaultObjectByNameAndClassName != null && rootOrObjUid != null &&
                uidOfIpsDefaultObjectByNameAndClassName.equals(rootOrObjUid)) {
            TdLog.info(logger, encodedStrings[23], uidOfIpsDefaultObjectByNameAndClassName);
        }
        else
        {
            String srxSectionName = encodedStrings[24];
            String objIdSectionName = encodedStrings[26];
            // Entry 24 names the section that holds the object's UIDs, and entry 26 names the id
            // inside it.
            Fwset objectUidsFwset = objectFwset.get(srxSectionName);

            // Update ReferenceObj object uid
            if (objectUidsFwset != null) {
                // When the section already exists, only its id entry is replaced, and the other
                // entries of the section are kept.
                objectUidsFwset.set(objIdSectionName, new Fwset(getFwsetCompliantCPUUID(rootOrObjUid)));
                // Setting the section back onto the object keeps the changed copy attached to the
                // tree that writeToFile saves.
                objectFwset.set(srxSectionName, objectUidsFwset);
                TdLog.debug(encodedStrings[27], objectUidsFwset);
            }
            else {
                // When the section is absent, a new one is built: entry 28 copies the value found
                // under the object's entry 25, next to the chosen id.
                Fwset srxObjFwsetNew = new Fwset();
                Fwset objUidFwset = objectFwset.get(encodedStrings[25]);
                String objUid = objUidFwset.getName();
                srxObjFwsetNew.set(encodedStrings[28], new Fwset(objUid));
                srxObjFwsetNew.set(objIdSectionName, new Fwset(getFwsetCompliantCPUUID(rootOrObjUid)));
                objectFwset.set(srxSectionName, srxObjFwsetNew);
                TdLog.debug(encodedStrings[29], srxObjFwsetNew);
            }
        }
    }
    
    /**
     * Returns the UID to use for name and class: the default UID when it exists and differs from
     * the package UID, otherwise the package UID from the mapping. In the first case the pair is
     * reported through updateUidMap, package UID first and default second. Example: package U1 and
     * default U2 call updateUidMap(U1, U2) and return U2; with no default, U1 is returned
     * unchanged.
     */
    private CPUUID saveUidsOfObjectsFromDefaultDB(CPUUID uidOfIpsDefaultObjectByNameAndClassName,
                                                  IpsDataUidMapping ipsDataUidMapping, String objClassName,
                                                  String objName)
    {
        CPUUID uidOfIpsObjectOnPackage = ipsDataUidMapping.get(objName, objClassName);

        if (uidOfIpsDefaultObjectByNameAndClassName != null && !uidOfIpsDefaultObjectByNameAndClassName.equals(uidOfIpsObjectOnPackage)) {
            TdLog.info(logger, encodedStrings[0], objName, objClassName, uidOfIpsDefaultObjectByNameAndClassName, uidOfIpsObjectOnPackage);
            ipsDefaultObjectsUtil.updateUidMap(uidOfIpsObjectOnPackage, uidOfIpsDefaultObjectByNameAndClassName);
            uidOfIpsObjectOnPackage = uidOfIpsDefaultObjectByNameAndClassName;
        }

        return uidOfIpsObjectOnPackage;
    }
    
    /**
     * Wraps the upper-case text of the UUID in the literal prefix and suffix; a null uuid throws
     * NullPointerException.
     */
    private String getFwsetCompliantCPUUID(CPUUID uuid) {
        String uuidRoot = "";
        uuidRoot += uuid.toString().toUpperCase();
        uuidRoot += "";

        return uuidRoot;
    }

    /**
     * XORs each char in place with a key that cycles by position modulo 5 through 110, 53, 96, 14
     * and 66, so position 5 uses 110 again. The result is interned, and the array passed in is
     * modified.
     */
    private static String getChars(char[] keys) {
        int i = 0;
        int len = keys.length;
        for (; i < len; ++i) {
            keys[i] = (char)(keys[i] ^ (i % 5 == 0 ? 110 : i % 5 == 1 ? 53 : i % 5 == 2 ? 96 : i % 5 == 3 ? 14 : 66));
        }
        return new String(keys).intern();
    }

    /**
     * Copies the literal into a char array; only a single-char string is first XORed with 66.
     * Example: that char then also gets XOR 110 at position 0 in getChars, a net XOR of 44.
     */
    private static char[] toScrambledChars(String unscrambledString) {
        char[] keys = unscrambledString.toCharArray();
        final int len = keys.length;
        if (len == 1) {
            keys[0] = (char) (keys[0] ^ 66);
        }
        return keys;
    }
}
