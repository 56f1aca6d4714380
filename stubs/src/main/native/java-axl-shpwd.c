/*
 * Stand-in for the native library "java-axl-shpwd" that ShadowPassword loads (its maker's JNI code, not to be
 * had). It does the check the Java side names: the user's password hash from /etc/passwd, or from /etc/shadow
 * where passwd holds only a marker, compared with crypt(3) of the given password under that hash's salt.
 * Reading /etc/shadow needs root; a name without an entry or a locked/empty hash is not authenticated.
 * Built by the Maven build into target/native (pom.xml, maven-antrun-plugin), with a link libcrypt.so there.
 */
#include <jni.h>
#include <pwd.h>
#include <shadow.h>
#include <string.h>
#include <crypt.h>

static int check(const char *name, const char *password)
{
    const char *hash = NULL;
    struct passwd *pw = getpwnam(name);
    if (pw == NULL)
        return 0;
    hash = pw->pw_passwd;
    if (hash == NULL || strcmp(hash, "x") == 0) {
        struct spwd *sp = getspnam(name);
        hash = sp != NULL ? sp->sp_pwdp : NULL;
    }
    if (hash == NULL || hash[0] == '\0')
        return 0;
    const char *result = crypt(password, hash);
    return result != NULL && strcmp(result, hash) == 0;
}

JNIEXPORT jboolean JNICALL
Java_com_lorsaza_management_radiusproxy_theorem_radserver_examples_authserver_ShadowPassword_checkShadowPwd(
        JNIEnv *env, jobject self, jstring name, jstring password)
{
    if (name == NULL || password == NULL)
        return JNI_FALSE;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = (*env)->GetStringUTFChars(env, password, NULL);
    int ok = n != NULL && p != NULL && check(n, p);
    if (n != NULL)
        (*env)->ReleaseStringUTFChars(env, name, n);
    if (p != NULL)
        (*env)->ReleaseStringUTFChars(env, password, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}
