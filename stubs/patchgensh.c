/*
 * Stand-in for the native patch library that patchgen loads (lib/libpatchgensh<libver>.so),
 * which can't be had here. It writes patches.s in the current directory, GNU assembler source
 * with the apply and recover lists of patch ids, each closed by 0.
 */
#include <jni.h>
#include <stdio.h>

static void write_list(JNIEnv *env, FILE *out, const char *name, jintArray ids, jboolean verbose)
{
	jsize i, n = (*env)->GetArrayLength(env, ids);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);

	fprintf(out, "%s_patches:\n", name);
	for (i = 0; i < n; i++) {
		fprintf(out, "\t.long %d\n", (int) id[i]);
		if (verbose)
			printf("%s patch %d\n", name, (int) id[i]);
	}
	fprintf(out, "\t.long 0\n");
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
}

/* Writes patches.s: 1 when written, 2 when it can't be opened. */
static jint write_patches(JNIEnv *env, jintArray apply, jintArray recover, jboolean verbose)
{
	FILE *out = fopen("patches.s", "w");

	if (out == NULL) {
		perror("patches.s");
		return 2;
	}
	fprintf(out, "\t.data\n");
	write_list(env, out, "apply", apply, verbose);
	write_list(env, out, "recover", recover, verbose);
	fclose(out);
	fflush(stdout);
	return 1;
}

JNIEXPORT jint JNICALL Java_patchgen_kgfpmjCommit(JNIEnv *env, jobject self, jintArray piIds, jintArray rbIds, jboolean verbose)
{
	return write_patches(env, piIds, rbIds, verbose);
}

/* Rolls the .s file back: the -rb ids are applied and the -pi ids recovered. */
JNIEXPORT jint JNICALL Java_patchgen_kgfpmjRecover(JNIEnv *env, jobject self, jintArray piIds, jintArray rbIds, jboolean verbose)
{
	return write_patches(env, rbIds, piIds, verbose);
}
