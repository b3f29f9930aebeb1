package com.huawei.support.icscbb.verify.constant;

/**
 * PGP verification constant
 */
public interface PGPVerifyConstants {
    /**
     * The head of the PGP verification key
     */
    String PGP_KEYS_HEAD = "-----BEGIN PGP PUBLIC KEY BLOCK-----";

    /**
     * PGPContent of PGP verification key
     */
    StringBuilder PGP_KEYS_CONTENT = new StringBuilder(System.lineSeparator())
            .append("mQENBFLBPjsBCACtQyXqecsm1a3GvRoPHpfrB9ITrYeN0vfSFlJeL4esOgQuA5l3")
            .append("ILTS9bdGH9OsLuWnryVcGVRVHrpmjhuqSJycYPn/3VXtUWMm27zVSHrKhOTmm3z2")
            .append(System.lineSeparator())
            .append("rIeuOdJzaKpgwtkwRzeuutDPW8GqpwRQaGEOGLNcMv+FRYdjmtVru6SKcC7zjhfY")
            .append(System.lineSeparator())
            .append("2/TIj4nGGVCP+ebjQGoLBMjC2o9fJi+UV5IxHnB896YpcRKs+JTaV5KSnQ8fG23D")
            .append(System.lineSeparator())
            .append("lDofBgwrl9icaNXm17bPx2WYRutaURS6HKh17Vffv4T4t3BoaKj0xE/cF761FPrD")
            .append(System.lineSeparator())
            .append("NIFxSpRqQ3As4kS3UOUFg1/5NUBkev4MI5ifABEBAAG0WU9wZW5QR1Agc2lnbmF0")
            .append(System.lineSeparator())
            .append("dXJlIGtleSBmb3IgSHVhd2VpIHNvZnR3YXJlIChjcmVhdGVkIG9uIDMwdGggRGVj")
            .append(System.lineSeparator())
            .append("LDIwMTMpIDxzdXBwb3J0QGh1YXdlaS5jb20+iQE3BBMBAgAhBQJSwT47AhsDBgsJ")
            .append(System.lineSeparator())
            .append("CAcDAgYVCAIJCgsDFgIBAh4BAheAAAoJEJmtgd8np0gk0GQIAIJKdFLMivJdxlS8")
            .append(System.lineSeparator())
            .append("INxZHejGaqToh9GqK1u6HQ3Hp59OKRPINBgd61NFuuOwcO0WqBArXfGLLQpBSWLa")
            .append(System.lineSeparator())
            .append("5cIOHrEi+Pq2XkdxL3hZhnw/G/GHIHJTjIHNamTikalCz4B+BcsQ0UnFVKZDTkBA")
            .append(System.lineSeparator())
            .append("F9a9Md21dJsgzEaAyqpozd1MKsed4Jcj7gY75L/DSWDdPEfeJCQ1j5RQpxbDn4sg")
            .append(System.lineSeparator())
            .append("KiZU314DCz8+Iiz30c3l+WHryYC+g1gMeRWKYlS1waltoqpKJeb5b6VEarJKDJXm")
            .append(System.lineSeparator())
            .append("LkV3kCmB8AMq8yS0y92uBR58WNlxw37o01grXaQMvTl7GkBQ20xLFHvIdU9UUzVX")
            .append(System.lineSeparator())
            .append("86Xyy7A=")
            .append(System.lineSeparator())
            .append("=0zUT");

    /**
     * ECC PGP verification key content
     */
    StringBuilder PGP_KEYS_ECC_CONTENT = new StringBuilder(System.lineSeparator())
            .append("mG8EYAa/TxMFK4EEACIDAwQHQCpBnUsb06F3RWn9lA9+6xBuqCo66aKfcRuX3xen")
            .append(System.lineSeparator())
            .append("ZqOk9MkpYq5gEw81XI1H8cAL0GWL5vmsGSO8zVVJv4Y/l66G48+AVFvNqnvw7Rii")
            .append(System.lineSeparator())
            .append("zareLm9A+vfNjRzReFTsj5C0dE9wZW5QR1Agc2lnbmF0dXJlIGtleSBmb3IgSHVh")
            .append(System.lineSeparator())
            .append("d2VpIHNvZnR3YXJlLCBFQ0MgYWxnb3JpdGhtIChGcm9tIDE5dGggSmFuLDIwMjEg")
            .append(System.lineSeparator())
            .append("dG8gMTl0aCBKYW4sIDIwMjYpIDxzdXBwb3J0QGh1YXdlaS5jb20+iH4EExMJAAYF")
            .append(System.lineSeparator())
            .append("AmAGv1AACgkQ2nYa1FCX5cB77wF/V+Frke+3HWaZQgm4AFEO0jtBAqHqqER4i5/O")
            .append(System.lineSeparator())
            .append("j1poPSYNRxIxDAh+IfybppisHB/wAXwLwTWoid/l/jDbdZv/mUpgXXcrawJS8YXX")
            .append(System.lineSeparator())
            .append("RoWroes+AxTYFP0jDu6ILWmS9tDoM34=")
            .append(System.lineSeparator())
            .append("=3ZSW");

    /**
     * The end of the PGP verification key
     */
    String PGP_KEYS_TAIL = "-----END PGP PUBLIC KEY BLOCK-----";

    /**
     * Buffer length
     */
    int BYTE_BUFFER_LENGTH = 32768;

    /**
     * Bouncy Castle provider name
     */
    String BC = "BC";
}
