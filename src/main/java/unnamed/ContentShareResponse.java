package unnamed;

import java.io.Serializable;

/**
 * Reply of AppApi.getContentShare: the text and subject the driver shares with the referral code.
 */
public class ContentShareResponse implements Serializable {
    private SocialMedia socialMedia;

    public SocialMedia getSocialMedia() {
        return socialMedia;
    }

    public static class SocialMedia implements Serializable {
        private String sendReferralsCode;
        private String sendReferralsCodeSubject;

        public String getSendReferralsCode() {
            return sendReferralsCode;
        }

        public String getSendReferralsCodeSubject() {
            return sendReferralsCodeSubject;
        }
    }
}
