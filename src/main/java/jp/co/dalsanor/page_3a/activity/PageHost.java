/*
 * Package-private marker interface with no members, implemented by BaseWebActivity.
 */
package jp.co.dalsanor.page_3a.activity;

interface PageHost {
}
