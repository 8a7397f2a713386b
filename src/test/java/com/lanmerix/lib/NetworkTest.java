/*
 * Checks the account, identity, status, rewarded-video and report network calls against a
 * StandInServer started before each test and stopped after it. Answers implements every listener
 * interface and queues each callback as a string. A test starts a call and then reads the next
 * answer with a ten-second timeout; null means no answer came. Rewarded-video results are not
 * callbacks, so they are read from the engine call log through EngineCalls.
 */
package com.lanmerix.lib;

import static org.junit.Assert.assertEquals;

import com.lanmerix.strategy.wargame.sengoku.shogun.EngineCalls;
import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;
import com.lanmerix.strategy.wargame.sengoku.shogun.tradplus.Tradplus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private StandInServer server;
    private final ecIdentity identity = new ecIdentity();
    private final Answers answers = new Answers();

    /** Every listener of the network calls; each answer is queued as its method name and value. */
    static class Answers implements ecIdentity.CheckAccount, ecIdentity.CheckIdentity, ecIdentity.CheckIdentityStatus,
            ecIdentity.NormalCallback, ecRegister.RegisterAccount {
        /**
         * Listener calls may arrive on other threads, so a blocking queue hands them to the test
         * thread in arrival order.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        /**
         * Waits up to ten seconds and returns null when nothing arrives, which then fails the
         * assertEquals.
         */
        String next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }

        public void CheckAccountFinish(int status) { queue.add("CheckAccountFinish " + status); }
        public void CheckAccountNotFound() { queue.add("CheckAccountNotFound"); }
        public void NetworkError() { queue.add("NetworkError"); }
        public void CheckIdentityFinish(int identityInfo) { queue.add("CheckIdentityFinish " + identityInfo); }
        public void CheckIdNumberWrong(String errorMsg) { queue.add("CheckIdNumberWrong " + errorMsg); }
        public void CheckIdentityStatusFinish(int status) { queue.add("CheckIdentityStatusFinish " + status); }
        public void CheckIdentityStatusNotFound() { queue.add("CheckIdentityStatusNotFound"); }
        public void NormalFinish() { queue.add("NormalFinish"); }
        public void RegisterAccountSuccess() { queue.add("RegisterAccountSuccess"); }
        public void RegisterAccountFailed() { queue.add("RegisterAccountFailed"); }
    }

    /** A resident id number of someone born the given number of years ago. */
    private static String idNumber(int age) {
        // A fixed prefix, the birth date in yyyyMMdd form and a fixed suffix make 17 characters.
        // The date is age years and one more day back, so the birthday has already passed and the
        // holder has reached age.
        String first17 = "110105" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        // The eighteenth character comes from StandInServer.checkCharacter, so the number passes
        // the server's check.
        return first17 + StandInServer.checkCharacter(first17);
    }

    @Before
    public void openGameAndServer() throws Exception {
        // Starts WSActivity so the network code has a context and the ecNative state the tests
        // read.
        Robolectric.buildActivity(WSActivity.class).setup();
        server = new StandInServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registeredAccountLogsInOnceTakenAndUnknownOneIsNotFound() throws Exception {
        // Registering a name that is free succeeds, and registering it a second time fails
        // whatever the password.
        new ecRegister().startRegisterAccount("shogun", "secret", answers);
        assertEquals("RegisterAccountSuccess", answers.next());
        new ecRegister().startRegisterAccount("shogun", "other", answers);
        assertEquals("RegisterAccountFailed", answers.next());
        // A registered name with its password is expected to answer status 0; an unknown name
        // answers CheckAccountNotFound.
        identity.startCheckAccount("shogun", "secret", answers);
        assertEquals("CheckAccountFinish 0", answers.next());
        identity.startCheckAccount("daimyo", "secret", answers);
        assertEquals("CheckAccountNotFound", answers.next());
    }

    @Test
    public void identityCheckAnswersTheAgeGroupOrTheWrongNumbersMessage() throws Exception {
        // A valid number of someone aged 30 is expected to answer age group 1.
        identity.startCheckId("uid-1", "Nobunaga", idNumber(30), answers);
        assertEquals("CheckIdentityFinish 1", answers.next());
        // Replaces the last character with "1" if it is "0" and with "0" otherwise, so it always
        // differs from the correct check character.
        String wrong = idNumber(30).substring(0, 17) + (idNumber(30).endsWith("0") ? "1" : "0");
        identity.startCheckId("uid-1", "Nobunaga", wrong, answers);
        assertEquals("CheckIdNumberWrong ID number check digit is wrong", answers.next());
    }

    @Test
    public void statusCheckStoresTheIdentityLimitsAndTimeStatusAndLimitUpdatesReachTheServer() throws Exception {
        // A user with no identity on record answers CheckIdentityStatusNotFound.
        identity.startCheckStatus("uid-2", answers);
        assertEquals("CheckIdentityStatusNotFound", answers.next());
        // A 12-year-old is expected to answer age group 3.
        identity.startCheckId("uid-2", "Hideyoshi", idNumber(12), answers);
        assertEquals("CheckIdentityFinish 3", answers.next());
        // Only the play-limit update takes a listener, so NormalFinish comes from that call alone.
        identity.startUpdatePurchaseLimit("uid-2", 150);
        identity.startUpdatePlayLimit("uid-2", 60, answers);
        assertEquals("NormalFinish", answers.next());
        assertEquals(1, ecNative.GetTimeStatus());

        identity.startCheckStatus("uid-2", answers);
        assertEquals("CheckIdentityStatusFinish 3", answers.next());
        // After the status check the engine-side values must read identity 3, play limit 60,
        // purchase limit 50, monthly purchase limit 150 and time status 1.
        assertEquals(Arrays.asList(3, 60, 50, 150, 1), Arrays.asList(ecNative.GetIdentityStatus(),
                ecNative.GetPlayLimit(), ecNative.GetPurchaseLimit(), ecNative.GetPurchaseLimitMonth(), ecNative.GetTimeStatus()));
    }

    @Test
    public void rewardedVideoSupportReachesTheEngineOrItsDefaultsWhenTheAnswerIsUnusable() throws Exception {
        // With the server's defaults the engine receives support true, 3 times and a cooldown of
        // 60.
        assertEquals(Arrays.asList("nativeSetRewardedVideoSupport true", "nativeSetRewardedTimes 3", "nativeSetRewardedCD 60"),
                rewardedVideoCalls());
        server.setAdConfig("US", "false", 5, 120);
        assertEquals(Arrays.asList("nativeSetRewardedVideoSupport false", "nativeSetRewardedTimes 5", "nativeSetRewardedCD 120"),
                rewardedVideoCalls());
        // An answer of "yes" instead of "true" or "false" still gives support true, with the
        // served 7 and 30 passed through.
        server.setAdConfig("US", "yes", 7, 30);
        assertEquals(Arrays.asList("nativeSetRewardedVideoSupport true", "nativeSetRewardedTimes 7", "nativeSetRewardedCD 30"),
                rewardedVideoCalls());
    }

    private List<String> rewardedVideoCalls() throws Exception {
        // Made before the check starts, so it sees only the calls logged from here on.
        EngineCalls engine = new EngineCalls();
        Tradplus.CheckRewardedVideoSupport();
        List<String> calls = new ArrayList<>(engine.await(5));
        // Device-id lookups also go to the engine log and are dropped, so only the three
        // rewarded-video calls are compared.
        calls.removeIf(call -> call.startsWith("nativeGetDeviceID"));
        return calls;
    }

    @Test
    public void reportPostsItsBody() throws Exception {
        // The server records each post as its path, a space and its body.
        ecNative.HttpRequest("https://api.gamestudio.example/report/", "level=3&score=120");
        assertEquals("/report/ level=3&score=120", server.posts.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void callWhoseServerIsDownEndsInNetworkError() throws Exception {
        // With the server down, the account check must end in the listener's NetworkError.
        server.stop();
        identity.startCheckAccount("shogun", "secret", answers);
        assertEquals("NetworkError", answers.next());
    }
}
