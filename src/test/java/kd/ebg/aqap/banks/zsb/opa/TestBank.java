package kd.ebg.aqap.banks.zsb.opa;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import kd.ebg.aqap.banks.zsb.opa.example.ZsbOpaExample;
import kd.ebg.egf.common.utils.Sequence;

/** Opens a new bank login as the example does, on the example's parameters, with no wait for files. */
final class TestBank {

    static void open(String ledgerFile) throws IOException {
        Properties parameters = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("example/bank.properties"))) {
            parameters.load(reader);
        }
        parameters.setProperty(ZsbOpaMetaDataImpl.waiting4Data, "0");
        parameters.setProperty(ZsbOpaMetaDataImpl.sdkUrl, ledgerFile);
        ZsbOpaExample.login(Sequence.genSequence(), Maps.fromProperties(parameters));
    }
}
