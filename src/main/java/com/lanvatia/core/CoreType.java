package com.lanvatia.core;

/**
 * The evaluation kinds the server knows; the name is sent as the request's coreType.
 */
public enum CoreType {
    cn_word_score, cn_sent_score, cn_sent_rec, cn_word_raw, cn_sent_raw, cn_word_raw_new,
    cn_sent_raw_new, cn_sent_syn, cn_pred_raw,
    en_word_score, en_sent_score, en_sent_recscore, en_sent_rec, en_word_pron, en_sent_syn,
    en_sent_child, en_word_child, en_pred_score, en_prtl_exam, en_oesy_exam, en_prtlex_exam,
    en_pqan_exam, en_strn_exam, en_q3a5_exam, en_scne_exam, en_pict_exam, en_comm_cont
}
